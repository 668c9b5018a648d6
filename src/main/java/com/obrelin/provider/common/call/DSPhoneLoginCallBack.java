package com.obrelin.provider.common.call;

/**
 * The one-key phone sign-in module (com.obrelin.model.phone.DSPhoneLoginManager, loaded by name
 * when the app has it).
 */
public interface DSPhoneLoginCallBack {
    void init();

    boolean isNotUseLogin();

    String getAliToken();
}
