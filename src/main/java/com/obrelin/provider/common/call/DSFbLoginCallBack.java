package com.obrelin.provider.common.call;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The facebook sign-in module (com.obrelin.model.facebook.DSFbLoginManager, loaded by name when
 * the app has it): whether to show its button, its sign-in and the token it got.
 */
public interface DSFbLoginCallBack {
    void init();

    void logout();

    boolean showFbLogin();

    String getAccessToken();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void showLogin(Function2<? super Integer, ? super String, Unit> callBack);
}
