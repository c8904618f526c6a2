/*
 * Carried along a call so its result handling knows whether an SDK screen is open.
 */
package com.evvenia.gup.api;

/**
 * Who started the current SDK call: UI while the SDK's own screens run, INTERFACE for calls
 * the game makes without any SDK screen.
 */
public enum GiantInvocation {
    UI, INTERFACE
}
