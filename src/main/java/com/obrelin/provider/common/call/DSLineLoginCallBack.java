package com.obrelin.provider.common.call;

/**
 * The line sign-in module (com.obrelin.model.line.DSLineLoginManager, loaded by name when the app
 * has it): whether to show its button and the token it got.
 */
public interface DSLineLoginCallBack {
    void init();

    void logout();

    boolean showLineLogin();

    String getAccessToken();
}
