package com.weltazo.tool;

/**
 * Receives the message and stack of an uncaught exception from CrashHandler.
 */
public interface CrashCallback {
    void onCrash(String exception);
}
