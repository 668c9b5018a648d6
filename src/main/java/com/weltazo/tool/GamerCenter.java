/*
 * Collects app analytics events, numbers each one with a per-event daily counter, and stores them
 * as rows in a local database before handing them to SendDataPool for upload. The constructor
 * builds a shared row template (postDate) and starts an asynchronous login. A successful login
 * fetches a server session and time offset, reports location and a start-up event, and purges rows
 * already sent. Event methods turn a model into a JSON string through buildQueueItem and pass it
 * to the synchronized addData. addData retries login while no token is held and stores every
 * accepted row, but only asks for upload once a token exists and 20 rows are pending. Lifecycle,
 * error, other and start-up reports must first pass a per-second throughput gate.
 */
package com.weltazo.tool;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnAdidReadListener;
import com.alibaba.fastjson.JSON;
import com.weltazo.constant.EncodeConfig;
import com.weltazo.database.dao.PostDateDao;
import com.weltazo.database.helper.GameDataDatabaseHelper;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.SendType;
import com.weltazo.inf.NetListener;
import com.weltazo.model.LocationData;
import com.weltazo.model.account.LocationMode;
import com.weltazo.model.account.OnlineMode;
import com.weltazo.model.account.TokenModel;
import com.weltazo.model.error.ErrorEvent;
import com.weltazo.model.operate.ActivityLifeModel;
import com.weltazo.model.operate.ActivityTimeModel;
import com.weltazo.model.operate.CollectEvent;
import com.weltazo.model.operate.CustomEvent;
import com.weltazo.model.operate.OtherEvent;
import com.weltazo.model.operate.StartUpModel;
import com.obrelin.pingFramwork.TraceRouteListener;
import com.obrelin.pingFramwork.TraceRouteManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 数据中心类
 */
public class GamerCenter {

    /**
     * Passed as the source type into the PostDateTable that buildPostDate creates.
     */
    private int sourceType = 1;
    public String accountId = "";
    public String deviceID;
    private String channel;
    protected Context context;
    private String appKey;
    private SendDataPool sendDataPool;
    private PostDateTable postDate;
    public String mGaid = "";
    public String mAdid = "";
    public String mServerUrl;
    private long sessionStart;
    /**
     * Static, so the start of the one-second window is shared by all instances, while
     * throughputCount and throughputLimit belong to each instance.
     */
    private static long lastThroughputCheck;
    public String session;
    public static final String DEFAULT_VAULE = "unknown";
    public TokenModel tokenModel = null;
    public String access_key, secret_key;
    /**
     * Starts true so that the first addData without a token can start a login; a network failure
     * sets it back to true.
     */
    private boolean needRelogin = true;
    /**
     * Keeps login requests from overlapping; it is set before the request and cleared in both
     * reply paths.
     */
    private boolean loginPending;
    /**
     * Allowance per window read by controlThroughput; setThroughPut replaces it.
     */
    private int throughputLimit = 10;
    private int throughputCount = 0;

    /**
     * A null context or empty channel is only logged here; construction goes on with the values as
     * given.
     */
    public GamerCenter(Context context, String serverUrl, String appKey, String channel, String deviceID, String accessKey, String secretKey, XZLoginCallBack callback) {
        if (context == null || (channel == null || channel.isEmpty())) {
            //如果上述参数为空，抛出日志，提示用户
            Logd.e(Tag, "error ! " + "context: " + (context == null) + ", channel: " + channel);
        }
        this.context = context;
        this.channel = channel;
        this.appKey = appKey;
        this.mServerUrl = serverUrl;
        this.deviceID = deviceID;
        // 会话开始时间
        sessionStart = DeviceUtil.getOffsetTime();
        // The pool is obtained with this app's keys; every flush in this class goes through
        // readyData on it.
        sendDataPool = SendDataPool.getSdkCenterInit(context, appKey, accessKey, secretKey);
        // Builds postDate and starts the identifier lookups before login, so events added while
        // login is in flight are stored with device data already in place.
        initModel();
        // Known under its app id before its login can be answered: the reply's requests look it up.
        Gamer.gamerCenterMap.put(appKey, this);
        // Login is asynchronous; its reply later starts initSession and initData, so the
        // constructor returns before any session exists.
        loginSDK(mServerUrl, accessKey, secretKey, callback);
    }


    /**
     * 登录SDK，通过回调返回登录的结果
     */
    public void loginSDK(String serverUrl, String accessKey, String secretKey, XZLoginCallBack callback) {
        // A second call while a request is outstanding is dropped, and its callback is never
        // called.
        if (loginPending) {
            return;
        }
        // Missing keys also return without a callback; because the fields below stay unset,
        // addData's retries pass the same null or empty keys and return here each time.
        if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(secretKey)) {
            return;
        }
        loginPending = true;
        // Keys and URL are stored only after passing the checks, for reuse by addData's login
        // retry.
        access_key = accessKey;
        secret_key = secretKey;
        mServerUrl = serverUrl;
        RequestManager.login(appKey, serverUrl, accessKey, secretKey, new NetListener() {
            @Override
            public void onFailure(Object param, Exception e) {
                // After a network failure, the next addData may try again.
                needRelogin = true;
                loginPending = false;
                Logd.e(Tag, "======================>身份认证失败，错误信息：" + e.getMessage());
                if (callback != null) {
                    callback.onLoginFailed();
                }
            }

            @Override
            public void onSuccess(Object param, String response) {
                loginPending = false;
                // Any parse failure, including a reply that is not JSON, falls into the catch
                // below and is reported as a failed login.
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing code reads as -1 and counts as a failure.
                    int code = object.optInt("code", -1);
                    if (code == 0) {
                        Logd.e(Tag, "======================>身份认证成功");
                        tokenModel = JSON.parseObject(object.optString("data"), TokenModel.class);
                        // needRelogin is cleared only for a reply with code 0; addData retries
                        // login while it is true.
                        needRelogin = false;
                        Logd.e(Tag, "model================>" + (tokenModel.getAccess_token() != null));
                        if (callback != null) {
                            callback.onLoginSuccess();
                        }
                        // initData runs straight after initSession is requested and does not wait
                        // for its reply.
                        initSession();
                        initData();
                    } else {
                        Logd.e(Tag, "======================>身份认证失败，请检查accessKey和secretKey是否正确，错误信息:" + response);
                        if (callback != null) {
                            callback.onLoginFailed();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logd.e(Tag, "======================>身份认证失败，数据异常，错误信息：" + response);
                    if (callback != null) {
                        callback.onLoginFailed();
                    }
                }
            }
        });
    }

    public static String Tag = "GamerCenter";

    /**
     * When deviceID is null, the fallback is fetched from DeviceUtil.getRandomId on every call and
     * is never stored back into deviceID.
     */
    private String resolveDeviceId() {
        String deviceId = deviceID;
        if (deviceId == null) {
            deviceId = DeviceUtil.getRandomId(context);
        }
        return deviceId;
    }


    /**
     * Failures are only logged and nothing here retries, so session and serverTimeOffset keep
     * their earlier values.
     */
    private void initSession() {
        RequestManager.getServerConfig(appKey, mServerUrl, new NetListener() {
            @Override
            public void onFailure(Object param, Exception e) {
                Logd.d("Init", "onFailure, " + e);
                Logd.e(Tag, "初始化失败！请求服务器失败,等待下次重试");
            }

            @Override
            public void onSuccess(Object param, String response) {
                if (response == null) {
                    Logd.e(Tag, "init failed");
                    return;
                }
                Logd.e(Tag, response);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject data = object.getJSONObject("data");
                    // Offset is server time minus local time. Example: server_time 1,000,500
                    // against a local 1,000,000 gives 500 ms. A missing server_time reads as 0.
                    EncodeConfig.serverTimeOffset = data.optLong("server_time") - System.currentTimeMillis();
                    // optString yields an empty string when session_id is absent.
                    session = data.optString("session_id");
                    Logd.e(Tag, "game data, init success");
                } catch (Exception e) {
                    e.printStackTrace();
                    Logd.e(Tag, "初始化数据解析异常,数据初始化失败");
                }
            }
        });
    }

    /**
     * Treats null, empty and the literal "unknown" the same way; the device id then stands in as
     * the account id.
     */
    private void ensureAccountId() {
        if (accountId == null || accountId.length() == 0 || accountId.equals("unknown")) {
            accountId = resolveDeviceId();
        }
    }

    private void initData() {
        // Runs after each successful login, and from addData when postDate had to be rebuilt while
        // a token is held. Besides location, it queues a start-up event and deletes rows marked
        // SUCCESSS.
        Logd.e(Tag, "====================>calling initData...");
        // 获取位置信息并上报
        LocationManager.getLocation(context, appKey, mServerUrl, new LocationManager.LocationListener() {
            @Override
            public void onEvent(LocationData location) {
                logLocationMode(location.getCountryCode(), location.getProvince(), location.getCity(), DEFAULT_VAULE, DEFAULT_VAULE, location.getLanguage(), location.getLanguageCountryCode());
            }
        });
        //发送启动事件
        sendStartUp();
        //清除已发送成功的数据
        clearSuccessData();
    }

    /**
     * Not gated by controlThroughput; a failure while building or adding is printed and the report
     * is dropped.
     */
    private void logLocationMode(String countryCode, String province, String city, String longitude, String latitude, String language, String languageCountryCode) {
        try {
            LocationMode locationMode = new LocationMode(accountId, countryCode, province, city, longitude, latitude, language, languageCountryCode, DeviceUtil.getOffsetTime());
            String jsonString = buildQueueItem(locationMode);
            Logd.e("locationMode---->" + jsonString);
            addData(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        Logd.e(Tag, "onResume calling...");
        // Marks the start of the span that the next onPause reports as online time.
        sessionStart = DeviceUtil.getOffsetTime();
    }

    public void onPause() {
        Logd.e(Tag, "onPasue calling...");
        try {
            OnlineMode online = new OnlineMode();
            // Only null or empty are replaced here; unlike ensureAccountId, "unknown" is kept.
            if (accountId == null || accountId.length() == 0) {
                accountId = resolveDeviceId();
            }
            Logd.e(Tag, "accountId: " + accountId);
            online.setAccountId(accountId);
            online.setStart(sessionStart);
            online.setEnd(DeviceUtil.getOffsetTime());
            online.setTs(DeviceUtil.getOffsetTime());
            // The model is built and accountId filled before the gate, so a report that gets
            // dropped still leaves accountId resolved.
            if (!controlThroughput()) {
                return;
            }
            String onlineItem = buildQueueItem(online);
            Logd.d(Tag, "online事件添加：" + JSON.toJSONString(online));
            addData(onlineItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ActivityLife(String activity, String state) {
        Logd.d(Tag, "ActivityLife calling...");
        try {
            ActivityLifeModel activityLifeModel = new ActivityLifeModel(accountId, activity, state, DeviceUtil.getOffsetTime());
            if (!controlThroughput()) {
                return;
            }
            String activityLifeItem = buildQueueItem(activityLifeModel);
            addData(activityLifeItem);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void ActivityUserRunningTime(int time, String activity) {
        Logd.d(Tag, "ActivityUserRunningTime calling...");
        try {
            ActivityTimeModel activityTimeModel = new ActivityTimeModel(accountId, time, activity, DeviceUtil.getOffsetTime());
            if (!controlThroughput()) {
                return;
            }
            String activityTimeItem = buildQueueItem(activityTimeModel);
            addData(activityTimeItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void errorReport(String error) {
        Logd.e(Tag, "errorReport calling...");
        try {
            ErrorEvent errorEvent = new ErrorEvent(accountId, error, DeviceUtil.getOffsetTime());
            if (!controlThroughput()) {
                return;
            }
            String errorItem = buildQueueItem(errorEvent);
            addData(errorItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares against the static Gamer.gameAppId and returns false while that is unset.
     */
    public boolean isGame(String appId) {
        if (Gamer.gameAppId == null) {
            return false;
        }
        return Gamer.gameAppId.equals(appId);
    }

    public void OtherEvent(String key, String value) {
        Logd.e(Tag, "OtherEvent calling...");
        try {
            OtherEvent otherEvent = new OtherEvent(accountId, key, value, DeviceUtil.getOffsetTime());
            if (!controlThroughput()) {
                return;
            }
            String otherItem = buildQueueItem(otherEvent);
            addData(otherItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 添加数据
     *
     * @param data
     */
    public synchronized void addData(String data) {
        // 如果此时token为空，并且未处在登录过程中，就立即登录
        if (tokenModel == null && !loginPending && needRelogin) {
            // Passing a null callback means the outcome shows only through tokenModel and
            // needRelogin.
            loginSDK(mServerUrl, access_key, secret_key, null);
        }
        Logd.e("addData", "addData calling..." + data);
        // Empty also covers the value buildQueueItem returns when it fails, so a failed build is
        // rejected here.
        if (data == null || data.isEmpty()) {

            Logd.e(Tag, "添加数据失败，因为数据不能为空");
            return;
        }
        // postDate is normally built by initModel. On this rebuild path accountId is filled first,
        // and the call gives up without storing anything when channel is empty.
        if (postDate == null) {
            ensureAccountId();
            if (TextUtils.isEmpty(channel)) {
                Logd.d("GamerCenter", "mSender is null, now return...");
                return;
            }
            buildPostDate(context, channel);
            // With a token already held, the rebuild also reruns initData. Its start-up event
            // re-enters this synchronized method, but postDate is set by then, so the recursion
            // stops after one level.
            if (tokenModel != null) {
                initData();
            }
        }
        // Rows built while the account was unknown carry the device id. Once setAccount supplies a
        // real id such as "u42", the template switches over and later rows carry "u42".
        if (postDate.getAccountId().equals(resolveDeviceId())) {
            postDate.setAccountId(accountId);
        }
        // One postDate object serves every row; only ts and data change before each insert.
        postDate.setTs(DeviceUtil.getOffsetTime());
        postDate.setData(data);
        //保存发送数据信息到数据库
        Logd.e(Tag, "添加数据:" + postDate.toString());
        // The returned row id drives cleanupTable below.
        int row = PostDateDao.insertPostDate(context, postDate);
        Logd.d(Tag, "数据ID:" + row);
        //如果用户没有认证，添加数据后直接返回，不发送数据
        if (tokenModel == null) {
            Logd.e(Tag, "用户未认证成功，添加数据后暂不发送");
            return;
        }
        //未发送的数据达到20条时，直接发送数据
        flushIfFull();
        //调试模式下按数据ID清理数据库
        if (Logd.isDebug) {
            cleanupTable(row);
        }
    }

    //重置数据表，并将原有数据重新写入
    private void cleanupOverflow() {
        // Every stored row is read into memory before the tables are reset, so the rows survive
        // only through this list.
        ArrayList<PostDateTable> datas = PostDateDao.queryAllPostDates(context);
        GameDataDatabaseHelper.getInstance(context).resetTables();
        if (datas != null) {
            //数据超过1000条时不再写回，上报数据异常
            if (datas.size() > 1000) {
                Logd.e("SendDataPool", "数据库中数据总条数：" + datas.size());
                OtherEvent("DataException", "datas.size:" + datas.size() + " 条数据可能丢失");
            } else {
                for (PostDateTable post : datas) {
                    PostDateDao.insertPostDate(context, post);
                }
            }
        }
    }

    //数据ID为1000的倍数时清除发送成功的数据，超过20w时重置数据表
    private void cleanupTable(int row) {
        // Example: row 3000 purges sent rows, row 200001 resets the tables, and row 201000 matches
        // the first branch, so it only purges.
        if (row % 1000 == 0) {
            PostDateDao.deleteBySendType(context, SendType.SUCCESSS);
            Logd.d(Tag, "清理数据");
            Logd.e("SendDataPool", "清理数据, 总条数：" + row);
        } else if (row > 200000) {
            cleanupOverflow();
            Logd.d(Tag, "清理表");
        }
    }

    /**
     * When the gate admits it, the pool is asked to send at once, even with fewer than 20 rows
     * waiting.
     */
    protected void sendStartUp() {
        Logd.e(Tag, "startUp calling..");
        try {
            StartUpModel startUpModel = new StartUpModel(DeviceUtil.getOffsetTime());
            if (!controlThroughput()) {
                return;
            }
            String startUpItem = buildQueueItem(startUpModel);
            addData(startUpItem);
            sendDataPool.readyData(appKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the lifecycle and error reports, this is not gated by controlThroughput.
     */
    public void collectEvent(String eventId, HashMap<String, String> hashMap) {
        Logd.e(Tag, "collectEvent calling...");
        try {
            CollectEvent event = CollectEvent.OnEvent(eventId, hashMap);
            String eventItem = buildQueueItem(event);
            addData(eventItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The marker key "happened_"+eventId is shared with onceCustumEvent, so an id fired through
     * either method blocks the other. The marker is saved before the event is built, so a failure
     * while building or storing still counts as fired.
     */
    public void onceCollectEvent(String eventId, HashMap<String, String> hashMap) {
        String flag = DeviceUtil.getData(context, "happened_" + eventId);
        Logd.e(Tag, "onceCollectEvent calling..." + flag);
        String saveKey = "happened_" + eventId;
        if (flag != null && flag.length() != 0) {
            return;
        }
        DeviceUtil.saveData(context, saveKey, saveKey);
        try {
            CollectEvent event = CollectEvent.OnEvent(eventId, hashMap);
            String eventItem = buildQueueItem(event);
            addData(eventItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as collectEvent. buildQueueItem counts any payload whose event is "customevents"
     * under its eventId instead.
     */
    public void custumEvent(String eventId, HashMap<String, String> hashMap) {
        Logd.e(Tag, "custumEvent calling...");
        try {
            CustomEvent event = CustomEvent.OnEvent(eventId, hashMap);
            String eventItem = buildQueueItem(event);
            addData(eventItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onceCustumEvent(String eventId, HashMap<String, String> hashMap) {
        String flag = DeviceUtil.getData(context, "happened_" + eventId);
        Logd.e(Tag, "onceCustomEvent calling..." + flag);
        String saveKey = "happened_" + eventId;
        if (flag != null && flag.length() != 0) {
            return;
        }
        DeviceUtil.saveData(context, saveKey, saveKey);
        try {
            CustomEvent event = CustomEvent.OnEvent(eventId, hashMap);
            String eventItem = buildQueueItem(event);
            addData(eventItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes event and ts into the caller's own JSONObject before queuing, with no throughput
     * gate; a null object ends in the catch.
     */
    public void setTracerouteEventWithHost(String events, JSONObject object) {
        Logd.e(Tag, "custumEvent calling...");
        try {
            object.put("event", events);
            object.put("ts", DeviceUtil.getOffsetTime());
            String eventItem = buildQueueItem(object);
            addData(eventItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SendDataPool getSendDataPool() {
        return sendDataPool;
    }

    //当未发送的数据达到20条时，直接发送
    private void flushIfFull() {
        try {
            ArrayList<PostDateTable> data = PostDateDao.queryByAppIdAndTypes(context, appKey, SendType.WAIT, SendType.FAIL);
            Logd.e("tag_statis", "statisticDataNumber: " + data.size() + ", " + appKey);
            if (data.size() >= 20) {
                Logd.e("tag_number", "data.size(): " + data.size());
                sendDataPool.readyData(appKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * postDate keeps the node id it was built with; only later rebuilds and resolveDeviceId see
     * the new value.
     */
    public void setDeviceID(String deviceId) {
        deviceID = deviceId;
        if (sendDataPool != null) {
            sendDataPool.deviceID = deviceId;
        } else {
            Logd.e("tag", "sendDataPool is null !");
        }
    }

    /**
     * Null is ignored; an empty string is stored and later replaced by ensureAccountId.
     */
    public void setAccount(String accountId) {
        if (accountId != null) {
            this.accountId = accountId;
        }
    }

    /**
     * Catching Throwable also covers errors such as a class that cannot be loaded. The adid
     * arrives in a callback and only updates mAdid, not a postDate that is already built.
     */
    public void initADID() {
        try {
            Adjust.getAdid(new OnAdidReadListener() {
                @Override
                public void onAdidRead(String adid) {
                    mAdid = adid;
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs off the calling thread, and both outcomes compute fxToken. postDate is patched under
     * this instance's lock, the same lock addData holds, so a row is never inserted halfway
     * through the patch.
     */
    public void initGaid(Context context) {
        new Thread(() -> {
            try {
                mGaid = AdvertisingInfo.getGaid(context);
                Gamer.fxToken = getFxToken(context);
                synchronized (GamerCenter.this) {
                    if (postDate != null) {
                        postDate.setGaid(mGaid);
                        postDate.setFxToken(Gamer.fxToken);
                    }
                }
            } catch (Exception e) {
                Logd.e(Tag, "get gaid :" + e.getMessage());
                // On failure mGaid keeps its earlier value, so getFxToken moves past the gaid
                // source unless that value is already valid.
                String fxToken = Gamer.fxToken = getFxToken(context);
                synchronized (GamerCenter.this) {
                    if (postDate != null) {
                        postDate.setFxToken(fxToken);
                    }
                }
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Uses this instance's appKey; getLocation below uses its appKey parameter, which shadows the
     * field.
     */
    public void getCountry(Activity activity, LocationManager.LocationListener mListener) {
        LocationManager.getLocation(activity, appKey, mServerUrl, mListener);
    }

    public void getLocation(Activity activity, String appKey, LocationManager.LocationListener mListener) {
        LocationManager.getLocation(activity, appKey, mServerUrl, mListener);
    }

    /**
     * Crash text goes through errorReport, so it is dropped when the current second's allowance is
     * used up.
     */
    public void registerCrashHandler() {
        if (context == null) {
            return;
        }
        CrashHandler.getInstance(context, new CrashCallback() {
            @Override
            public void onCrash(String exception) {
                errorReport(exception);
            }
        });
    }

    /**
     * Asks the pool to send whatever is waiting, whether or not 20 rows are pending or a token is
     * held.
     */
    public void sendDataImmediately() {
        if (sendDataPool == null) {
            return;
        }
        sendDataPool.readyData(appKey);
    }


    //初始化SDK相关数据
    public void initModel() {
        Logd.e(Tag, "initModel calling...");
        // accountId is resolved before buildPostDate so the template carries an account. The two
        // lookups in between finish asynchronously and usually after the template is built.
        ensureAccountId();
        initADID();
        initGaid(context);
        buildPostDate(context, channel);
    }

    //构建发送数据需要的信息
    private void buildPostDate(Context context, String channel) {
        String appId = appKey;
        String packageName = PackageNameUtil.getPackageName(context);
        String version = DeviceUtil.getAppVersion(context);
        String SDKNum = "1.2.0.2";

        String ip = DeviceUtil.getPhoneIp();
        String nodeId = resolveDeviceId();
        String manu = DeviceUtil.getPhoneManufacturer();
        String model = DeviceUtil.getPhoneBrand();
        String network = DeviceUtil.getPhoneNetWork(context);
        String operator = DeviceUtil.getSIMResolution(context);
        // chc is a new random 32-character string each time the template is rebuilt.
        String chc = DeviceUtil.getRandomString(32);
        String user = "";

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        // Screen ratio is height to width reduced by their gcd. Example: 1080×2400 has gcd 120,
        // which gives "20:9".
        int gcd = DeviceUtil.gcd(w, h);
        String deviceRes = (h / gcd) + ":" + (w / gcd);
        int statusHeight = DeviceUtil.getStatusBarHeight(context);
        float fontSize = DeviceUtil.getFontSize(context);
        String userAgent = DeviceUtil.getUserAgent(context);

        // These are read at build time. initGaid later patches fxToken and gaid into postDate, but
        // adid stays as it was here.
        String fxToken = Gamer.fxToken;
        String imei = AdvertisingInfo.getImei(context);
        String adid = mAdid;
        String androidId = AdvertisingInfo.getAndroidId(context);
        String anid = DeviceUtil.getAnid(context);
        String timezone = TimeZone.getDefault().getID();
        Long firstInstallTime = DeviceUtil.getFirstInstallTime(context);
        String installer = DeviceUtil.getInstaller(context);
        String gaid = mGaid;

        //鸿蒙系统相关
        String harmonyVersion = DeviceUtil.getHarmonyVersion();

        // Environment checks are stored as 1 for true and 0 for false.
        int isEmulator = DeviceEnvironment.isEmulator() ? 1 : 0;
        int isRoot = SecurityCheck.isRooted(context) ? 1 : 0;
        int isAdbEnabled = DeviceUtil.isADBEnabled(context) ? 1 : 0;
        int isPhoneVirtualized = DeviceStatus.isVirtualDevice(context) ? 1 : 0;

        // Replaces any earlier template; addData overwrites its ts for each row.
        postDate = new PostDateTable(appId, sourceType, channel, packageName, version, SDKNum, DeviceUtil.getOffsetTime(), ip,
                nodeId, manu, model, network, operator, chc, user, deviceRes, w, h, statusHeight, fontSize,
                accountId, userAgent, fxToken, imei, adid, androidId, anid, timezone, firstInstallTime, installer, gaid,
                harmonyVersion, isEmulator, isRoot, isAdbEnabled, isPhoneVirtualized);
    }

    /**
     * 构建队列数据，并填充事件的自增索引
     */
    protected String buildQueueItem(Object data) {
        // After serializing, keeps a per-app list of {EVENT, TIME, INDEX} entries in
        // IndexDataUtil. The event's INDEX is written into the payload as tick, together with
        // nodeId.
        Logd.e(Tag, "getQueueItem calling...");
        String payLoad = "";
        if (data instanceof JSONObject) {
            payLoad = data.toString();
        } else if (data instanceof String) {
            payLoad = (String) data;
        } else if (data != null) {
            payLoad = JSON.toJSONString(data);
        } else {
            // A null argument is replaced by an ErrorEvent so that a row is still queued.
            data = new ErrorEvent(accountId, "getQueueItem发送错误", DeviceUtil.getOffsetTime());
            payLoad = JSON.toJSONString(data);
        }
        // 填充自增索引
        String appid = "APPID";
        // "APPID" is the storage key used only while no template exists.
        if (postDate != null) {
            appid = postDate.getAppId();
        }
        String tableData = IndexDataUtil.getIndexData(context, appid);
        String event = "";
        JSONObject jsonItem;
        try {
            int index = 1;
            jsonItem = new JSONObject(payLoad);
            event = jsonItem.optString("event");
            String customEventId = jsonItem.optString("eventId");
            // Custom events are counted per eventId rather than under one shared name.
            if (event.equals("customevents")) {
                event = customEventId;
            }
            if (!tableData.isEmpty()) {
                JSONArray indexArray = new JSONArray(tableData);
                // If several entries name the event, the last match wins.
                int position = -1;
                for (int i = 0; i < indexArray.length(); i++) {
                    JSONObject entry = indexArray.getJSONObject(i);
                    String entryEvent = entry.optString("EVENT");
                    if (entryEvent.equals(event)) {
                        position = i;
                    }
                }
                JSONArray newArray = new JSONArray();
                long timeNow = DeviceUtil.getOffsetTime();
                JSONObject newEntry = new JSONObject();
                // If isSameDay holds, the old entry is dropped and its count continues; otherwise
                // it is dropped and the count restarts at 1. The new entry always goes last.
                // Example: stored INDEX 4 on the same day gives tick 5, while stored INDEX 4 on an
                // earlier day gives tick 1.
                if (position != -1) {
                    JSONObject storedEntry = indexArray.getJSONObject(position);
                    long storedTime = storedEntry.optLong("TIME");
                    boolean isSame = IndexDataUtil.isSameDay(storedTime, timeNow);
                    if (isSame) {
                        for (int i = 0; i < indexArray.length(); i++) {
                            if (i != position) {
                                newArray.put(indexArray.get(i));
                            }
                        }
                        index = indexArray.getJSONObject(position).optInt("INDEX") + 1;
                    } else {
                        for (int j = 0; j < indexArray.length(); j++) {
                            if (j != position) {
                                newArray.put(indexArray.get(j));
                            }
                        }
                    }
                } else {
                    // An event not in the list keeps the list intact and starts at index 1.
                    for (int j = 0; j < indexArray.length(); j++) {
                        newArray.put(indexArray.get(j));
                    }
                }
                newEntry.put("INDEX", index);
                newEntry.put("TIME", timeNow);
                newEntry.put("EVENT", event);
                newArray.put(newEntry);
                IndexDataUtil.saveIndexData(context, newArray.toString(), appid);
            } else {
                // With no stored list, a new one starts with this event at index 1.
                JSONArray newArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("EVENT", event);
                jsonObject.put("TIME", DeviceUtil.getOffsetTime());
                jsonObject.put("INDEX", 1);
                newArray.put(jsonObject);
                IndexDataUtil.saveIndexData(context, newArray.toString(), appid);
            }
            jsonItem.put("tick", index);
            jsonItem.put("nodeId", resolveDeviceId());
            payLoad = jsonItem.toString();
        } catch (Exception e) {
            // Any failure, including a payload that is not a JSON object, yields an empty string,
            // which addData rejects.
            return "";
        }
        return payLoad;
    }

    public void setThroughPut(int throughput) {
        this.throughputLimit = throughput;
    }

    /**
     * The first call after a full second resets the count and passes. Within the window, calls
     * pass while the count is at most the limit. Example: with limit 10, the reset call plus 11
     * more pass, and the 13th is refused.
     */
    public synchronized boolean controlThroughput() {
        long timeCurrent = System.currentTimeMillis();
        if (timeCurrent - lastThroughputCheck < 1000) {
            Logd.e(Tag, "controlThroughput..." + throughputCount);
            if (throughputCount > throughputLimit) {
                return false;
            }
            throughputCount++;
            return true;
        }
        lastThroughputCheck = timeCurrent;
        throughputCount = 0;
        return true;
    }

    public void setTracerouteEventWithHost(Activity activity, String host) {
        /**Traceroute 数据反馈注册 **/
        TraceRouteManager.Companion.getInstance().setRouterListener(new TraceRouteListener() {
            @Override
            public void OnNetTraceError(int code, String message) {
                Logd.e(Tag, "router OnNetTraceError========>" + code + ":::::" + message);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void OnNetTraceFinished(String json) {
                Logd.e(Tag, "router OnNetTraceFinished :" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The result is stored as a "traceroute" event and sent at once instead of
                    // waiting for 20 rows.
                    setTracerouteEventWithHost("traceroute", jsonObject);
                    sendDataImmediately();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logd.e(Tag, "OnNetTraceFinished JSONException========>" + e.getCause());
                }
            }

            @Override
            public void OnNetTraceUpdated(String hop) {
                Logd.e(Tag, "router OnNetTraceUpdated :" + hop);
            }
        });
        TraceRouteManager.Companion.getInstance().startRouter(activity, host, null, null,
                null);

    }


    /**
     * 清除已发送成功的数据
     */
    private void clearSuccessData() {
        try {
            // Catches Throwable so that a database error here does not stop initData.
            PostDateDao.deleteBySendType(context, SendType.SUCCESSS);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private String getFxToken(Context context) {
        // Sources are tried in order: the saved token, then IMEI, gaid, anid, and finally a random
        // id, with each candidate checked by validImei. The first accepted one is saved under
        // KEY_FXTOKEN_LOCAL, so later calls return it unchanged.
        String localToken = DeviceUtil.getData(context, "KEY_FXTOKEN_LOCAL");
        //优先使用上次保存的
        if (DeviceUtil.validImei(localToken)) {
            return localToken;
        }
        String imei = DeviceUtil.getImei(context);
        String newToken;
        if (DeviceUtil.validImei(imei)) {
            newToken = "imei_" + imei;
            DeviceUtil.saveData(context, "KEY_FXTOKEN_LOCAL", newToken);
            return newToken;
        }
        String gaid = mGaid;
        if (DeviceUtil.validImei(gaid)) {
            newToken = "gaid_" + gaid;
            DeviceUtil.saveData(context, "KEY_FXTOKEN_LOCAL", newToken);
            return newToken;
        }
        String anId = DeviceUtil.getAnid(context);
        if (DeviceUtil.validImei(anId)) {
            newToken = "anid_" + anId;
            DeviceUtil.saveData(context, "KEY_FXTOKEN_LOCAL", newToken);
            return newToken;
        }
        String deviceId = DeviceUtil.getRandomId(context);
        newToken = "deviceId_" + deviceId;
        DeviceUtil.saveData(context, "KEY_FXTOKEN_LOCAL", newToken);
        return newToken;
    }
}
