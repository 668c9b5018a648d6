package net.garrimex.config;

/**
 * What HeaderInterceptor puts on each request: the app id, and whether to leave out X-EV.
 */
public class SdkConfig {
    public static boolean evHeaderDisabled = false;
    public static String appId = "";
}
