package com.weltazo.tool;

/**
 * The result of the data SDK's authentication with the ingest server.
 */
public interface XZLoginCallBack {
    void onLoginSuccess();

    void onLoginFailed();
}
