package com.evvenia.abroadgup.ui;

/**
 * Help, user agreement and privacy pages opened from the user center and the login logo; the
 * extra "type" (user / privacy / help) picks the page as in GupUserAgreementActivity.
 */
public class HelpActivity extends GupUserAgreementActivity {
}
