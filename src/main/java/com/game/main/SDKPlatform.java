/*
 * Bridges a Unity game and a channel SDK. Unity calls the do* methods, which forward requests to
 * the channel manager singleton. The channel answers through callbacks registered in doInit, and
 * each answer becomes a UnitySendMessage call to the game object passed to init. init must run
 * first, because every message, dialog and UI call uses the activity and game object it stores;
 * doInit then registers the callbacks, guarded by hasInited. Subclasses supply login, payment,
 * user center, extension functions, the open id and extra privacy-dialog entries.
 */
package com.game.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talletra.sdk.common.business.LyCallbackDsl;
import com.talletra.sdk.common.core.DSChannelManager;
import com.talletra.sdk.common.extension.EnumInterface;
import com.talletra.sdk.common.middle.EnvironmentEnum;
import com.talletra.sdk.common.middle.LyType;
import com.obrelin.autochessmini.BuildConfig;
import com.obrelin.permission.core.PermissionCallBack;
import com.obrelin.permission.ex.PermissionKey;
import com.obrelin.permission.model.PermissionParam;
import com.obrelin.permission.ui.PermissionManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SDKPlatform {
    public static final String TAG = "SDKPlatform";
    public static final String LOGIN_EVENT = "OnLogin";
    public static final String LOGOUT = "OnLogout";
    public static final String PAY_EVENT = "OnPay";
    public static final String MESSAGE = "msg";
    public static final String CONTENT = "content";
    public static final String INIT_FAILED = "onInitFailed";
    public static final String INIT_SUCCESS = "onInitSuccess";
    public static final String channelName = "union";

    /**
     * Null until init runs, so showMsg, ShowPrivacy, toUrl, OnExit and doRestartApplication would
     * throw a NullPointerException if called before init.
     */
    public Activity mActivity = null;
    public String gameObject;
    public String mOpenId;
    public String mSession;
    /**
     * Never assigned in this class; it is read only by onLogin to set the "cn" flag, which is
     * false while it is still null.
     */
    public EnvironmentEnum environment;
    /**
     * Never assigned here; doLogin passes it to the channel as is, so a subclass must set it
     * before a login.
     */
    protected EnumInterface channelType;

    /**
     * Becomes true once doInit has registered the channel callbacks; init sets it back to false,
     * so a doInit after a fresh init registers them again.
     */
    private boolean hasInited;

    /**
     * The activity and game object are stored before ShowPrivacy runs, because the dialog and its
     * callbacks use mActivity. The dialog appears only when the build flag is on. Returns this so
     * calls can be chained.
     */
    public SDKPlatform init(Activity activity, String gameObject) {
        this.mActivity = activity;
        this.gameObject = gameObject;
        this.hasInited = false;
        if(BuildConfig.permission) {
            ShowPrivacy();
        }
        return this;
    }

    /**
     * Unity finds the scene object named gameObject and calls its method funName with message as
     * the single string argument; every message is also logged at error level.
     */
    public void sendMsg(String funName, String message) {
        Log.e("SDKPlatform", "gameObject:" + this.gameObject + "  funName:" + funName + "  message:" + message);
        UnityPlayer.UnitySendMessage(this.gameObject, funName, message);
    }

    public void showMsg(String msg) {
        // Toasts must be created on the main thread, so this can be called from any thread.
        mActivity.runOnUiThread(() -> Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show());
    }

    public Function1<String, Unit> OnLoginSuccess() {
        return (session) -> {
            Log.e("SDKPlatform", "OnLoginSuccess calling...: " + session);
            // The session is kept before the event goes out, so it is already stored when Unity
            // receives it.
            this.mSession = session;
            this.onLogin(true, session);
            return null;
        };
    }

    /**
     * Nests the content as a JSON string, not an object, so Unity must parse twice. For example,
     * success with session "abc" under SHANG_HAI sends
     * {"msg":"success","content":"{\"session\":\"abc\",\"cn\":true}"}. On an exception, the stack
     * trace is printed and no event is sent.
     */
    private void onLogin(boolean success, String session) {
        try {
            JSONObject result = new JSONObject();
            result.put(MESSAGE, success ? "success" : "failed");
            JSONObject content = new JSONObject();
            content.put("session", session);
            content.put("cn", this.environment == EnvironmentEnum.SHANG_HAI);
            result.put(CONTENT, content.toString());
            this.sendMsg(LOGIN_EVENT, result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Function0<Unit> OnLoginCancel() {
        return () -> {
            Log.e("SDKPlatform", "OnLoginCancel calling...");
            // Cancel and failure send the same payload with an empty session, so Unity cannot tell
            // them apart; mSession keeps its earlier value.
            onLogin(false, "");
            return null;
        };
    }

    public Function2<Integer, String, Unit> OnLoginFail() {
        return (code, msg) -> {
            // The channel's code and message are only logged, not passed to Unity.
            Log.e("SDKPlatform", "OnLoginFail calling... " + code + msg);
            onLogin(false, "");
            return null;
        };
    }

    public Function1<LyType, Unit> OnLogout() {
        return (type) -> {
            Log.e("SDKPlatform", "OnLogout calling...");
            // The enum name is sent as plain text, not JSON, and type must not be null.
            this.sendMsg(LOGOUT, type.name());
            return null;
        };
    }

    public Function0<Unit> OnExit() {
        return () -> {
            Log.e("SDKPlatform", "OnExit calling...");
            // Finishes the activity, then ends the process, so the return below is not reached in
            // practice.
            mActivity.finish();
            System.exit(0);
            return null;
        };
    }

    public Function1<String, Unit> OnPaySuccess() {
        return (t) -> {
            Log.i("SDKPlatform", "OnPaySuccess calling..., " + t);
            // Success always reports code 0; the channel's payload t is only logged.
            onPay(true, 0);
            return null;
        };
    }

    public Function2<Integer, String, Unit> OnPayFail() {
        return (code, msg) -> {
            Log.i("SDKPlatform", "OnPayFail calling...., " + msg + "  code:" + code);
            // A null code is reported as 2. Cancel reports 1 and success reports 0.
            onPay(false, code != null ? code : 2);
            return null;
        };
    }

    /**
     * Sends the code as text. For example, onPay(false, 1) sends {"msg":"failed","content":"1"} to
     * Unity's OnPay method.
     */
    private void onPay(boolean success, Integer code) {
        try {
            JSONObject result = new JSONObject();
            result.put(MESSAGE, success ? "success" : "failed");
            result.put(CONTENT, "" + code);
            this.sendMsg(PAY_EVENT, result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Function0<Unit> OnPayCancel() {
        return () -> {
            onPay(false, 1);
            return null;
        };
    }

    public Function2<Integer, String, Unit> OnShareSucceed() {
        return (code, msg) -> {
            try {
                JSONObject result = new JSONObject();
                result.put("code", code);
                result.put(MESSAGE, msg);
                // Unity receives only the raw msg text, not the code.
                this.sendMsg("OnShareComplete", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        };
    }

    public Function2<Integer, String, Unit> OnShareFail() {
        return (code, msg) -> {
            try {
                JSONObject result = new JSONObject();
                result.put("code", code);
                result.put(MESSAGE, msg);
                this.sendMsg("OnShareError", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        };
    }

    public Function2<Integer, String, Unit> OnShareCancel() {
        return (code, msg) -> {
            try {
                JSONObject result = new JSONObject();
                result.put("code", code);
                result.put(MESSAGE, msg);
                this.sendMsg("OnShareCancel", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        };
    }

    /**
     * Wraps a channel extension result. For example, ("bind", "ok") sends
     * {"funcName":"bind","result":"ok"} to OnExtensionFunc.
     */
    public Function2<String, String, Unit> OnchannelOperationCallback() {
        return (function, result) -> {
            try {
                JSONObject payload = new JSONObject();
                payload.put("funcName", function);
                payload.put("result", result);
                this.sendMsg("OnExtensionFunc", payload.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        };
    }


    public void doInit() {
        Log.d("CHANNEL_TAG", "SDKPlatform doInit calling...baseplatform");
        // hasInited is set right after the callbacks are registered, not when the channel finishes
        // initializing, so a repeat call can report success before the first initialization has
        // completed.
        if (this.hasInited) {
            this.onInit(true);
        } else {
            // Every handler is built from the factory methods above, so each channel event ends up
            // as a sendMsg to the game object.
            DSChannelManager.Companion.getInstance().setChannelCallback((dsl) -> {
                dsl.loginSuccess(this.OnLoginSuccess());
                dsl.loginCancel(this.OnLoginCancel());
                dsl.loginFail(this.OnLoginFail());
                dsl.logoutSucceed(this.OnLogout());
                dsl.paySuccess(this.OnPaySuccess());
                dsl.payFail(this.OnPayFail());
                dsl.payCancel(this.OnPayCancel());
                dsl.shareSuccess(this.OnShareSucceed());
                dsl.shareFail(this.OnShareFail());
                dsl.exit(this.OnExit());
                dsl.channelOperationCallback(this.OnchannelOperationCallback());
                // This is the only channel path to onInit; no init-failure handler is registered
                // here.
                dsl.initSucceed(() -> {
                    this.onInit(true);
                    Log.d("CHANNEL_TAG", "初始化成功");
                    return null;
                });
                // Runs after the default handlers are set on the same dsl, so a subclass can add
                // more handlers in channelCallBack.
                this.channelCallBack(dsl);
                return null;
            });
            this.hasInited = true;
        }

    }

    /**
     * Sends an empty message; the two event names match INIT_SUCCESS and INIT_FAILED.
     */
    private void onInit(boolean success) {
        String eventName;
        if (success) {
            eventName = "onInitSuccess";
        } else {
            eventName = "onInitFailed";
        }

        this.sendMsg(eventName, "");
    }

    public void doLogin(String param) {
        // param is ignored; the login result arrives through the callbacks registered in doInit.
        DSChannelManager.Companion.getInstance().channelLogin(channelType, null);
    }

    public void doPay(String param) {
        try {
            // optString returns "" for absent keys, so every extracted field is non-null. A parse
            // error is printed, and no payment or OnPay event follows.
            JSONObject json = new JSONObject(param);
            String amount = json.optString("amount");
            String orderId = json.optString("orderId");
            String userId = json.optString("userId");
            String notifyUri = json.optString("notifyUri");
            String productName = json.optString("productName");
            String productId = json.optString("productId");
            String userName = json.optString("userName");
            json.optString("isSandBox");
            String payMethod = json.optString("payMethod");
            String channelSign = json.optString("channelSign");
            // An absent or empty name is replaced. For example, {"amount":"6"} reaches the
            // abstract doPay with productName "product_name" and every other field "".
            if (productName == null || productName.length() == 0) {
                productName = "product_name";
            }

            this.doPay(payMethod, amount, orderId, userId, notifyUri, productName, productId, userName, channelSign, json);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps the arguments to fixed channel keys without checking them; null values are stored as
     * they are.
     */
    public HashMap<String, Object> GetComPayParams(String amount, String appOrderId, String notifyUrl, String productName, String productId, String channel, String sign) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("CHANNEL_AMOUNT", amount);
        params.put("CHANNEL_APP_ORDER_ID", appOrderId);
        params.put("CHANNEL_NOTIFY_URL", notifyUrl);
        params.put("CHANNEL_PRODUCT_NAME", productName);
        params.put("CHANNEL_PRODUCT_ID", productId);
        params.put("CHANNEL_PAY_CHANNEL", channel);
        params.put("CHANNEL_SIGN", sign);
        return params;
    }

    public void ChannelPay(Object param) {
        // Hands any object, such as the map from GetComPayParams, straight to the channel manager.
        DSChannelManager.Companion.getInstance().channelPay(param);
    }

    public abstract void SDKLogin(String cp_id);

    /**
     * Empty by default; it is called from inside doInit's registration block with the same dsl.
     */
    public void channelCallBack(LyCallbackDsl dsl) {
    }

    public void doExit(String param) {
        Log.e("SDKPlatform", "SDKPlatform doExit calling...");
        // param is ignored.
        DSChannelManager.Companion.getInstance().channelExit();
    }

    public void doReportUserInfo(String param) {
        Log.e("SDKPlatform", "SDKPlatform DoReportUserInfo calling...");
        // param must not be null, since isEmpty is called on it. The raw string reaches the
        // channel before it is parsed, so invalid JSON is reported to the channel first and then
        // makes fastjson throw to the caller.
        if(!param.isEmpty()) {
            DSChannelManager.Companion.getInstance().reportUserInfo(param);
            Map<String, Object> userInfo = JSON.parseObject(param);
            if (userInfo != null && userInfo.containsKey("uid")) {
                Object uid = userInfo.get("uid");
                if (uid != null) {
                    // Tags crash reports with the uid. For example, {"uid":1001} sets the user id
                    // "1001"; a missing or null uid leaves it unchanged.
                    CrashReport.setUserId(uid.toString());
                }
            }
        }
    }

    public void doLogout(String param) {
        Log.e("SDKPlatform", "SDKPlatform doLogout calling...");
        // param is ignored; the result comes back through OnLogout.
        DSChannelManager.Companion.getInstance().channelLogout(null);
    }


    /**
     * The host activity must forward its results here, or the channel never receives them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DSChannelManager.Companion.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DSChannelManager.Companion.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void ShowPrivacy() {
        SharedPreferences privacy = mActivity.getSharedPreferences("__privacy__", Context.MODE_PRIVATE);
        // 1 means the user agreed on an earlier launch; any other value shows the dialog again.
        int agree = privacy.getInt("__privacy_agree__", 0);
        if (agree == 1) return;

        // The second argument of each addAgreement is the type string that agreementClick
        // receives.
        PermissionParam.Builder builder = new PermissionParam.Builder()
                .setTitle("Example Games User Agreement and Privacy Policy")
                .addAgreement("《User Agreement》", "contract")
                .addAgreement("《Privacy Policy》", "privacy")
                .addAgreement("《Children's Privacy Protection Guidelines》", "childProt")
                .addPermission(PermissionKey.PERMISSION_GENERAL, "普通权限", "访问设备信息、应用列表、IP地址、设备标识符、网络类型信息。满足基础游戏服务功能，保证游戏正常运行。")
                .addPermission(PermissionKey.PERMISSION_STORAGE, "存储权限", "缓存图片/视频，降低流量消耗。\n届时您可以选择同意或者拒绝开启相关权限。");

        // Called before build, so entries a subclass adds are included in the dialog.
        addParamBuilder(builder);

        PermissionParam param = builder.build();

        PermissionManager.Companion.show(mActivity, param, new PermissionCallBack() {
            @Override
            public void succeed() {
                Log.e("ShowPrivacy", "Agree");
                SharedPreferences privacy = mActivity.getSharedPreferences("__privacy__", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = privacy.edit();
                editor.putInt("__privacy_agree__", 1);
                // apply writes asynchronously; the flag is only written on agreement.
                editor.apply();
            }

            @Override
            public void fail() {
                Log.e("ShowPrivacy", "Refuse");
                // Refusal closes the activity without storing anything, so the dialog returns on
                // the next launch.
                mActivity.finish();
            }

            @Override
            public void agreementClick(String type) {
                Log.e("ShowPrivacy", "agreementClick: " + type);

                // Types other than the three added above are ignored.
                if (Objects.equals(type, "contract")) {
                    toUrl("https://www.game-publisher.example/Index/gameContract_en.html");
                } else if (Objects.equals(type, "privacy")) {
                    toUrl("https://www.game-publisher.example/Index/privacy_en.html");
                } else if (Objects.equals(type, "childProt")) {
                    toUrl("https://www.game-publisher.example/Index/child_privacy.html");
                }
            }
        });
    }

    /**
     * Opens the URL with an ACTION_VIEW intent; if no app can handle it, startActivity throws
     * ActivityNotFoundException to the caller.
     */
    private void toUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(uri);
        mActivity.startActivity(intent);
    }

    /**
     * Receives the fields doPay(String) extracted, plus the full parsed JSON for any extra keys.
     */
    public abstract void doPay(String payMethod, String amount, String orderId, String userId, String notifyUrl, String productName, String productId, String userName, String sign, JSONObject param);

    public abstract void showUserCenter(String param);


    public abstract void doExtensionFunc(String funcName, String jsonParameters);


    public abstract String getOpenId();

    /**
     * This hook and the two after it do nothing unless a subclass overrides them.
     */
    public void do3rdSDKReport(String eventName, String eventData) {
    }

    public void loginSuccess(String uuid, String name, String extraInfo){}

    public void doLaunchReview() {
    }


    public void doRestartApplication(){
        // makeRestartActivityTask starts the package's launch activity as the root of a cleared
        // task; System.exit then ends this process so the app restarts from scratch.
        Intent intent = Intent.makeRestartActivityTask(mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getPackageName()).getComponent());
        mActivity.startActivity(intent);
        System.exit(0);
    }

    /**
     * Lets a subclass add agreements or permissions to the privacy dialog before it is built.
     */
    public abstract void addParamBuilder(PermissionParam.Builder builder);

}
