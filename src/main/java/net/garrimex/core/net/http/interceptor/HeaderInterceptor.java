/*
 * Adds SDK headers to each outgoing OkHttp request and passes the rebuilt request down the chain,
 * reading the opt-out flag, app id and session token from shared static fields on every call, so
 * changes to them apply to the next request.
 */
package net.garrimex.core.net.http.interceptor;

import android.text.TextUtils;

import java.io.IOException;

import net.garrimex.config.SdkConfig;
import net.garrimex.config.UserSession;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public final class HeaderInterceptor implements Interceptor {
    @Override public Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();

        if (!SdkConfig.evHeaderDisabled) {
            builder.addHeader("X-EV", "1.0");
        }
        // The bearer header and X-AV are sent only while a session token is non-empty, so a
        // request made before login carries neither.
        if (!TextUtils.isEmpty(UserSession.token)) {
            builder.addHeader("authentication", String.format("Bearer %s", UserSession.token));
            builder.addHeader("X-AV", "1.0");
        }
        builder.addHeader("sdkversion", "5.3.12").addHeader("appId", SdkConfig.appId);
        return chain.proceed(builder.build());
    }
}
