/*
 * Logs each HTTP exchange after it completes. The request proceeds first, then a path is derived
 * and static-resource or empty paths are dropped. For the rest, the POST body, response body,
 * masked request headers and a three-part status marker are collected and handed to
 * GarriMexLog.json. A failure while building the entry is caught and printed, and the chain's
 * response is returned either way.
 */
package net.garrimex.core.net.http.interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.core.net.http.client.HttpHelper;
import net.garrimex.core.net.http.client.codec.BodyCodec;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.utils.GarriMexLog;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoggingInterceptor implements Interceptor {
    /**
     * Removes scheme and host from the URL text, so a URL with a query such as "/v1/a?b=1" after
     * the host yields " /v1/a". A query path is cut at '?' and prefixed with a space without a
     * skip check. A path without a query that names a static resource returns empty, which
     * intercept treats as not loggable.
     */
    private String getRequestPath(HttpUrl httpUrl) {
        String schemeAndHost = httpUrl.scheme() + "://" + httpUrl.host();
        String url = httpUrl.toString().replace(schemeAndHost, "");
        if (url.contains("?")) {
            return " " + url.substring(0, url.indexOf("?"));
        } else if (shouldSkip(url)) {
            return "";
        }
        return url;
    }

    /**
     * The three markers come in order from the response, request and response-body checks, each
     * showing the pass marker when its check is true.
     */
    private String buildStatusEmoji(Request request, Response response) {
        String stateEmoji = "\u2757";
        return String.format("%s%s%s",
            HttpHelper.isResponseOk(response) ? "\ud83d\ude80" : stateEmoji,
            HttpHelper.isRequestOk(request) ? "\ud83d\ude80" : stateEmoji,
            HttpHelper.isResponseBodyOk(response) ? "\ud83d\ude80" : stateEmoji);
    }

    private static final List<String> SKIPPED_LIST = Arrays.asList();

    // Static resources are not logged.
    private boolean shouldSkip(String url) {
        // Trimming undoes the leading space getRequestPath adds to query paths.
        String u = url.trim();
        for (String skipped : SKIPPED_LIST) {
            if (skipped.contains(u)) return true;
        }
        // The whole path must end in a listed extension, case-sensitively, so "/img/a.png" is
        // skipped but "/img/a.PNG" is logged.
        Pattern pattern = Pattern.compile(".*\\.(json|aiml|ini|jpg|jpeg|png|mp4)$");
        Matcher matcher = pattern.matcher(u);
        return matcher.matches();
    }

    @SuppressWarnings("ConstantConditions") @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        try {
            String requestPath = getRequestPath(request.url());
            // Query paths reach the skip check only here, e.g. " /a.png" from "/a.png?v=2".
            if (!TextUtils.isEmpty(requestPath) && !shouldSkip(requestPath)) {
                String body = "";
                if ("POST".equals(request.method()) && null != request.body()) {
                    MediaType mediaType = request.body().contentType();
                    // "form-data" is a substring of this literal and is excluded; "json" is not,
                    // so its body is read.
                    if (null != mediaType && !"multipart/form-data".contains(mediaType.subtype())) {
                        byte[] bytes = HttpHelper.requestBodyBytes(request);
                        body = BodyCodec.decode(bytes);
                        JSONObject jsonObject = JsonHelper.getJsonObject(body);
                        JSONArray jsonArray = JsonHelper.getJsonArray(body);
                        // When neither parse yields any entries, the raw bytes are logged as text
                        // in the platform default charset instead.
                        if (jsonObject.length() == 0 && jsonArray.length() == 0) {
                            body = new String(bytes);
                        }
                    }
                }
                String responseBody = HttpHelper.responseBodyString(response);

                String summary = String.format("%s %s",
                    buildStatusEmoji(request, response),
                    request.url());

                JSONObject headers = JsonHelper.getJsonObject();
                for (int i = 0; i < request.headers().names().size(); i++) {
                    String key = request.headers().name(i);
                    // The bearer token is not written to the log.
                    JsonHelper.put(headers, key, "authentication".equalsIgnoreCase(key) ? "***" : request.header(key));
                }
                String headersText = headers.toString();
                GarriMexLog.json(summary, body, headersText, responseBody);
            }
        } catch (Exception e) {
            // Any logging failure is swallowed here so the response below still reaches the
            // caller.
            e.printStackTrace();
        }
        return response;
    }
}
