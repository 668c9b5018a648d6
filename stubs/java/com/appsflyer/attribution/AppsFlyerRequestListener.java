package com.appsflyer.attribution;

/** Stand-in for AppsFlyer's request listener (see com.appsflyer.AppsFlyerLib): the members DSAppsFlyerManager implements. */
public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int errorCode, String errorDesc);
}
