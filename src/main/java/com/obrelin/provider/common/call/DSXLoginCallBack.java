package com.obrelin.provider.common.call;

/**
 * The x sign-in module (com.obrelin.model.x.DSXLoginManager, loaded by name when the app has it):
 * whether to show its button and the token it got.
 */
public interface DSXLoginCallBack {
    void init();

    void logout();

    boolean showXLogin();

    String getAccessToken();
}
