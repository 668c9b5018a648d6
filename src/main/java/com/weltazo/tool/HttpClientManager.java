/*
 * Sends HTTP requests through one shared OkHttp client and reports the results to a NetListener.
 * Each public method builds a Request (JSON body, form body or bare GET) and hands it to execute,
 * which enqueues it so callbacks run on OkHttp worker threads, not on the caller's. The header
 * variants and getActivate first read the app's GamerCenter token. When the token is missing or
 * empty they fail synchronously on the calling thread without touching the network.
 */
package com.weltazo.tool;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.weltazo.inf.NetListener;
import com.weltazo.model.account.TokenModel;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClientManager {
    /**
     * Created lazily by getInstance, where the lock and the second null check keep two threads
     * from each building a client.
     */
    private static HttpClientManager instance;
    /**
     * Shared by all requests so OkHttp can pool connections and threads, and configured once in
     * the constructor.
     */
    private final OkHttpClient client;

    private HttpClientManager() {
        // A connect must succeed within 15 s and each read or write within 20 s;
        // retryOnConnectionFailure lets OkHttp retry silently after a connection problem.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)  //失败重试
                .sslSocketFactory(SslHelper.getSslSocketFactory(), SslHelper.getTrustManager())
                .hostnameVerifier(new SslHelper.HostVerifier())
                .build();
    }

    public static HttpClientManager getInstance() {
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (null == instance) {
                    instance = new HttpClientManager();
                }
            }
        }
        return instance;
    }

    //发送登录请求
    public void postJson(String url, Map<String, Object> params, NetListener listener) {
        // params.toString() runs before anything else, so a null map throws here rather than
        // inside toJson.
        Logd.e("doPostJSON", "url: " + url  + "params:" + params.toString());
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        String json = toJson(params);
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(mediaType, json))
                .build();
        execute(request, listener);
    }

    //不加header的GET请求
    public void get(String url, NetListener listener) {
        // No token check and no Authorization header, so this works before any login;
        // Request.Builder defaults to GET.
        Request request = new Request.Builder()
                .url(url)
                .build();
        execute(request, listener);
    }

    private String encodeParams(Map<String, Object> params) {
        StringBuilder encodedParams = new StringBuilder();
        int i = 0;
        // i counts only pairs actually written, so '&' appears between emitted fields and never
        // before the first one or in place of a skipped one. Example, in that iteration order:
        // {a=1, f=<File>, b="x y"} gives "a=1&b=x+y", since URLEncoder turns a space into '+'.
        // Keys are not encoded.
        for (Object key : params.keySet()) {
            // File values cannot be carried in a URL-encoded form and null values have no text, so
            // both are dropped.
            if (((params.get(key)) instanceof File)) {
                continue;
            }
            if (params.get(key) == null) {
                continue;
            }
            if (i > 0) {
                encodedParams.append("&");
            }
            try {
                encodedParams.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key).toString(), "utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            i++;
        }
        return encodedParams.toString();
    }

    //发送服务器端数据（加header）
    public void postWithHeader(String appId, String url, Map<String, Object> params, NetListener listener) {
        Logd.e("doPostHeader", "url: " + url  + "params:" + params.toString());
        GamerCenter gamerCenter = Gamer.getGamerCenter(appId);
        TokenModel tokenModel = gamerCenter.tokenModel;
        // On a missing token the listener is called at once on this thread with an empty first
        // argument, and no request is built.
        if (tokenModel == null || TextUtils.isEmpty(tokenModel.getAccess_token())) {
            Logd.e("doPostHeader", "access_token为空，不能共发送数据，请检查初始化是否成功");
            listener.onFailure("", new Exception(new Throwable("身份认证未成功，不发送数据")));
        } else {
            MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
            String form = encodeParams(params);
            Request request = new Request.Builder()
                    .addHeader("Authorization", gamerCenter.tokenModel.getAccess_token())
                    .url(url)
                    .post(RequestBody.create(mediaType, form))
                    .build();
            execute(request, listener);
        }
    }

    //向服务器端拉去数据(加header)
    public void getWithHeader(String appId, String url, NetListener listener) {
        Logd.e("doGetHeader", "url: " + url );
        GamerCenter gamerCenter = Gamer.getGamerCenter(appId);
        TokenModel tokenModel = gamerCenter.tokenModel;
        if (tokenModel == null || TextUtils.isEmpty(tokenModel.getAccess_token())) {
            Logd.e("doGetHeader", "access_token为空，不能共发送数据，请检查初始化是否成功");
            listener.onFailure("", new Exception(new Throwable("身份认证未成功，不发送数据")));
        } else {
            Request request = new Request.Builder()
                    .addHeader("Authorization",gamerCenter.tokenModel.getAccess_token())
                    .url(url)
                    .get()
                    .build();
            execute(request, listener);
        }
    }


    private void execute(Request request, NetListener listener) {
        // enqueue returns immediately and both callbacks below run later on an OkHttp background
        // thread, so a listener that updates UI has to switch threads itself.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    // A throw from the listener is caught here so it does not escape into OkHttp's
                    // dispatcher thread.
                    listener.onFailure("", e);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // body().string() reads the whole body and closes it, so the body can be
                    // consumed only this once.
                    if (response.body() != null) {
                        listener.onSuccess(response, response.body().string());
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    // A throw from reading the body or from onSuccess is rerouted to the failure
                    // path, wrapped in IOException when needed, so the listener hears of it
                    // through onFailure.
                    onFailure(call, t instanceof IOException ? (IOException) t : new IOException(t));
                }
            }
        });
    }

    private String toJson(Map<String, Object> paramsMap) {
        // Entries are copied one at a time into a fastjson object; if a put throws JSONException,
        // the pairs added before it are still serialised.
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                Object value = entry.getValue();
                String key = entry.getKey();
                jsonObject.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public void getActivate(String appId, Map<String, Object> param, NetListener listener) {
        Logd.e("doGetActivate", "url: " + param);
        GamerCenter gamerCenter = Gamer.getGamerCenter(appId);
        TokenModel tokenModel = gamerCenter.tokenModel;
        if (tokenModel == null || TextUtils.isEmpty(tokenModel.getAccess_token())) {
            Logd.e("doGetHeader", "access_token为空，不能共发送数据，请检查初始化是否成功");
            listener.onFailure("", new Exception(new Throwable("身份认证未成功，不发送数据")));
        } else {
            String base = System.getProperty("sdk.server.base");
            HttpUrl baseUrl = (base != null ? HttpUrl.get(base).newBuilder() : new HttpUrl.Builder()
                    .scheme("https")
                    .host("reports.example"))
                    .addPathSegments("api/v1/report/startup")
                    .build();
            String newUrl = buildUrl(param, baseUrl);
            Request request = new Request.Builder()
                    .addHeader("Authorization",gamerCenter.tokenModel.getAccess_token())
                    .url(newUrl)
                    .get()
                    .build();
            execute(request, listener);
        }
    }

    private  String buildUrl(Map<String, Object> params, HttpUrl baseurl) {
        HttpUrl.Builder httpBuilder = baseurl.newBuilder();
        // Each entry becomes a query parameter encoded by HttpUrl; values pass through
        // String.valueOf, so a null value is sent as the text "null".
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            httpBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return httpBuilder.build().toString();
    }

}
