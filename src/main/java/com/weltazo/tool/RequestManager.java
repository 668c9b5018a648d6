/*
 * Builds the SDK's API calls on top of HttpClientManager, joining a server base URL with a fixed
 * path for each endpoint. login needs no token and asks for one by signing the caller's keys.
 * getServerConfig, syncData and request go through the token-checked methods, so they fail at once
 * when the app's GamerCenter holds no access token. queryIpRegion sends a plain GET.
 */
package com.weltazo.tool;

import android.text.TextUtils;

import com.weltazo.constant.EncodeConfig;
import com.weltazo.inf.NetListener;

import java.util.HashMap;
import java.util.Map;

public class RequestManager {

    public static void login(String appId, String serverUrl, String accessKey, String secretKey, NetListener listener) {
        Logd.e("XZRequestManager=========>", "loginRequest:gameAppId:" + appId + "   serverUrl:" + serverUrl);
        // Any empty key or app id fails the listener synchronously and sends nothing.
        if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(secretKey)) {
            Logd.e("XZRequestManager=========>", "请检查传入的AK，SK，appId是否为空");
            listener.onFailure("", new Exception("empty access key, secret key or app id"));
            return;
        }
        Map<String, Object> initParams = new HashMap<>();
        initParams.put("access_key", accessKey);
        initParams.put("app_id", appId);
        /*计算签名*/
        long signTime = System.currentTimeMillis();
        // The secret key is never put in the request; only the HMAC of "accessKey,appId,signTime"
        // is sent, along with sign_time so the same string can be rebuilt. Example: ak, 42 and
        // 1000 give "ak,42,1000".
        String stringToSign = accessKey + "," + appId + "," + signTime;
        String signature = EncryptUtils.hmacSha256(stringToSign, secretKey);
        initParams.put("signature", signature);
        initParams.put("sign_time", signTime);
        HttpClientManager.getInstance().postJson(serverUrl + "/iam/credential/token", initParams, listener);
    }


    public static void getServerConfig(String appId, String serverUrl, NetListener listener) {
        HttpClientManager.getInstance().getWithHeader(appId, serverUrl + "/server/config", listener);
    }

    public static void syncData(String appId, String serverUrl, String jsonStrData, NetListener listener) {
        Map<String, Object> initParams = new HashMap<>();
        int encoding = EncodeConfig.encoding;
        // encoding 0 sends the JSON text as is, 2 sends EncryptUtils.aesEncrypt output and any
        // other value sends Base64; the chosen value also goes along in the encoding field.
        if (encoding == 0) {
            initParams.put("data", jsonStrData);
        } else if (encoding == 2) {
            String encrypted = EncryptUtils.aesEncrypt(jsonStrData);
            initParams.put("data", encrypted);
        } else {
            String base64 = EncryptUtils.encodeBase64(jsonStrData);
            initParams.put("data", base64);
        }
        initParams.put("encoding", EncodeConfig.encoding);
        HttpClientManager.getInstance().postWithHeader(appId, serverUrl + "/sync/data", initParams, listener);
    }

    public static void queryIpRegion(String appId, String serverUrl, NetListener listener) {
        // Uses the unauthenticated GET, so it needs no token.
        HttpClientManager.getInstance().get(serverUrl + "/ip2region", listener);
    }

    public static void request(String appId, Map<String, Object> params, NetListener listener) {
        // No server URL is passed; getActivate takes its host from the sdk.server.base property or
        // from its default.
        HttpClientManager.getInstance().getActivate(appId, params, listener);
    }



}
