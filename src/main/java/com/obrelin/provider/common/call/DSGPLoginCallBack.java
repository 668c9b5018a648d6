package com.obrelin.provider.common.call;

/**
 * The googleplay sign-in module (com.obrelin.model.googleplay.DSGPLoginManager, loaded by name
 * when the app has it): whether to show its button and the token it got.
 */
public interface DSGPLoginCallBack {
    void init();

    void logout();

    boolean showGPLogin();

    String getAccessToken();
}
