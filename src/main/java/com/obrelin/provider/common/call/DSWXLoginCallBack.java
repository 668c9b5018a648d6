package com.obrelin.provider.common.call;

/**
 * The wx sign-in module (com.obrelin.model.wx.DSWXLoginManager, loaded by name when the app has
 * it): whether to show its button.
 */
public interface DSWXLoginCallBack {
    void init();

    void logout();

    boolean showWXLogin();
}
