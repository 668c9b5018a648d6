package com.obrelin.provider.common.call;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The Google sign-in module (com.obrelin.model.google.DSGoogleLoginManager, loaded by name):
 * whether to show its button, its sign-in and the identity it got.
 */
public interface DSGoogleLoginCallBack {
    void init();

    void logout();

    boolean showGoogleLogin();

    String getIdentity();

    void showLogin(Function2<? super Integer, ? super String, Unit> callBack);
}
