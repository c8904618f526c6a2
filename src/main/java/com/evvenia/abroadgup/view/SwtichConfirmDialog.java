package com.evvenia.abroadgup.view;

/** Type of GAUserCenterActivity's unused switch-confirm field; nothing builds one. */
public class SwtichConfirmDialog { }
