/*
 * Connects Unity game calls to a store or channel platform and to crash and event reporting.
 * onCreate builds an SDKPlatform through the abstract createPlatform and an SDKUtils bound to this
 * activity. Most public methods forward straight to that platform, so it must exist before any of
 * them run. doSDKInit then sets up crash reporting, the platform and SDKUtils, in that order. The
 * first time the window gains focus, a splash dialog is shown, and its dismissal sends
 * "OnSplashFinish" through the platform.
 */
package com.game.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.talletra.lyOverseas.ChannelFun;
import com.talletra.lyOverseas.LyChanneltype;
import com.talletra.sdk.common.core.DSChannelManager;
import com.weltazo.tool.DeviceUtil;
import com.weltazo.tool.Gamer;
import com.weltazo.tool.GamerCenter;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayerActivity;
import com.velteria.unity3d.SDKUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Subclasses choose the concrete platform, and this class supplies the Unity-facing entry points
 * around it.
 */
public abstract  class GameActivity extends UnityPlayerActivity {
    protected  static  final  String objectName = "SDKMain";
    public static String TAG = "GameActivity";
    public SDKPlatform platform;

    private SDKUtils xzSDKUtils;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs after super.onCreate so the platform can use an initialised activity, and every
        // forwarding method below depends on this field.
        platform = createPlatform();
        xzSDKUtils = new SDKUtils("MiniXZSDK");
        // SDKUtils gets the activity here, before initSDK is ever called on it in doSDKInit.
        xzSDKUtils.currentActivity(this);
    }

    public  String getchannelName(String param)
    {
        return "union";
    }

    private  void  doSDKInit(String mode) {
        Log.e(TAG,"GameActivity doSDKInit calling....");
        String Appid = "YOUR_RELEASE_APP_ID";
        // Matching ignores case, so "Debug" selects the debug id and any other text keeps the
        // release id. A null mode throws a NullPointerException here.
        if (mode.equalsIgnoreCase("debug")){
            Appid = "YOUR_DEBUG_APP_ID";
        }
        // The lambda below can only capture an effectively final local, so the chosen id is
        // copied.
        final String finalAppid = Appid;
        // Crash reporting is set up before the platform and SDK init run on the UI thread, so it
        // is already in place while they run.
        runOnUiThread(() -> {
            initCrashReport();
            platform.doInit();
            xzSDKUtils.initSDK(finalAppid, "YOUR_APP_KEY", "YOUR_APP_SECRET", "lyOverseas", "", "onXZSDKInit");
        });
    }

    protected void initCrashReport() {
        Context ctx = getApplicationContext();
        String packageName = ctx.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(ctx);
        // Uploads only from the main process, whose name equals the package. For example,
        // "com.a:push" against "com.a" gives false. A null name, meaning /proc could not be read,
        // still allows upload.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        Log.i("DeviceUtil", "机型 " + DeviceUtil.getPhoneBrand());
        strategy.setDeviceModel(DeviceUtil.getPhoneBrand());
        strategy.setAppChannel("lyOverseas");

        try {
            // If this lookup fails, the version is simply left unset and Bugly still initialises
            // below.
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // Produces, for example, "1.2.0(12)" from versionName 1.2.0 and versionCode 12.
            strategy.setAppVersion(packageInfo.versionName + "(" + packageInfo.versionCode + ")");
            Log.e("BUGLY", "appversion: " + packageInfo.versionName + "(" + packageInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        CrashReport.initCrashReport(ctx, "YOUR_BUGLY_APP_ID", false, strategy);
        //设置用户ID (once Bugly is initialised: before, it drops the id)
        CrashReport.setUserId(DeviceUtil.getIMEI(GameActivity.this));
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline. Any error returns null, and an empty file also
     * gives null from readLine.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/" + "cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // cmdline ends in NUL characters, and trim strips them because it removes every
                // character at or below a space.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // The reader is closed whether the read succeeded or threw.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    //游戏重启
    public  void  doRestartApplication() {
        platform.doRestartApplication();
    }

    public  void  reportError(String eventName,String data) {
        CrashReport.postException(4, eventName,"", data,null);
    }

    public  void  do3rdSDKReport(String eventName,String data) {
        platform.do3rdSDKReport(eventName,data);
    }

    public  void  collectEvent(String eventName,String data)
    {
        xzSDKUtils.collectEvent(eventName,data);
    }
    public  void  onceCollectEvent(String eventName,String data)
    {
        xzSDKUtils.onceCollectEvent(eventName,data);
    }

    public  void  doLogin(String param) {
        platform.SDKLogin(param);
    }

    public  void   doLoginSuccess(String openId,String userName,String sToken) {
        platform.loginSuccess(openId,userName,sToken);
    }

    public  String   isLoginHistoryEmpty() {
        // The channel answers with a string that can be null, and it is returned unchanged, so
        // callers must handle null.
        String isHistoryEmpty = DSChannelManager.getInstance().channelOperation(ChannelFun.LY_IS_LOGIN_HISTORY_EMPTY,null);
        if(isHistoryEmpty == null){
            Log.e("game guest","isLoginHistoryEmpty: isHistoryEmpty is null");
        }else {
            Log.v("game guest", "isLoginHistoryEmpty: " + isHistoryEmpty);
        }

        return isHistoryEmpty;
    }

    public  void   doOpenThirdLogin() {
        Log.v("game guest", "doOpenThirdLogin");
        DSChannelManager.getInstance().channelLogin(LyChanneltype.Ly, true);
    }

    public  void   doGameCheckBind() {
        Log.v("game guest", "doGameCheckBind");
        DSChannelManager.getInstance().channelOperation(ChannelFun.LY_GAME_BIND, null);
    }

    //支付
    public  void  doPay(String payJson) {
        platform.doPay(payJson);
    }

    public  void  doReportUserInfo(String data){
        platform.doReportUserInfo(data);
    }

    //预留方法
    public  void  doExtensionFunc(String funcName,String jsonParameters) {
        platform.doExtensionFunc(funcName,jsonParameters);
    }

    public  void  showUserCenter(String param) {
        platform.showUserCenter(param);
    }

    //注销登陆
    public void doLogout(String param) {
        platform.doLogout(param);
        // After logout, the crash report user id goes back to the device id, as it is set at init.
        CrashReport.setUserId(DeviceUtil.getIMEI(GameActivity.this));
    }

    public String  getDevicesId() {
        return DeviceUtil.getIMEI(GameActivity.this);
    }

    public  String getOpenId() {
        return platform.getOpenId();
    }

    public  String getReportData() {
        // Fields are filled only when a gamer center exists. Otherwise, or if any step throws, the
        // method returns "" rather than an empty JSON object.
        JSONObject data = new JSONObject();
        try {
            GamerCenter gamerCenter = xzSDKUtils.getGamerCenter();
            if (gamerCenter != null){
                data.put("deviceID",gamerCenter.deviceID);
                data.put("sessionId",gamerCenter.session);
                data.put("ip",xzSDKUtils.getIp());
                data.put("manufacturer",DeviceUtil.getPhoneManufacturer());
                data.put("brand",DeviceUtil.getPhoneBrand());
                data.put("network",DeviceUtil.getPhoneNetWork(this));
                data.put("resolution",DeviceUtil.getSIMResolution(this));
                data.put("country",xzSDKUtils.getCountry());
                data.put("fxToken",Gamer.getFxToken());
                Log.e(TAG,"do getReportData calling..");
                return data.toString();
            }

        } catch (Exception e) {
            Log.e(TAG,"do getReportData Exception.." + e.getMessage());
        }
        return  "";
    }

    protected  void  doExit(String param) {
        Log.e(TAG,"doExit calling..");
        platform.doExit("");
    }

    //设置震动
    public void doVibrate(int amplitude) {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            // VibrationEffect needs API 26. There the amplitude must be 1–255 or the default
            // constant, or createOneShot throws. Older devices ignore the amplitude and vibrate
            // for the same 500 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, amplitude));
            } else {
                vibrator.vibrate(500);
            }
        }
    }

    //好评
    public  void  doLaunchReview() {
        platform.doLaunchReview();
    }


    /**
     * Set once the splash has been requested, not when it ends, so it stops a second showing.
     */
    private boolean _isSplashDialogFinish = false;
    private SplashDialog _splashDialog = null;
    /**
     * True from show until dismissal.
     */
    private boolean _isSplashing = false;
    /**
     * Becomes true when the splash is dismissed and is never cleared.
     */
    private boolean _isDoSplashFinish = false;

    public  void  showSplash() {
        _splashDialog = new SplashDialog(this,"v");
        // The listener is attached before doShowSplash so a quick dismissal is still reported.
        _splashDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                _isSplashing = false;
                _isDoSplashFinish = true;
                // Tells the game side through the platform that the splash has ended.
                platform.sendMsg("OnSplashFinish","");
            }
        });

        _splashDialog.doShowSplash();
        _isSplashing = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Results are passed on to the platform after the framework has handled them.
        platform.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        platform.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain of this activity instance shows the splash. The flag is set
        // before showSplash, so focus returning later, for example after a dialog, does not show
        // it again.
        if (hasFocus && !_isSplashDialogFinish) {
            _isSplashDialogFinish = true;
            showSplash();
        }
    }

    /**
     * Called once from onCreate, and it must return a non-null platform because the other methods
     * call it without checks.
     */
    public  abstract SDKPlatform createPlatform();
}
