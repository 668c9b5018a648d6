/*
 * Uploads locally stored event rows in batches per app id through a Handler on the main looper. A
 * DELAYED_WHAT message, first queued 60 seconds after construction and re-queued after each tick,
 * calls readyData with appKey. readyData drops calls within a second of the last one and needs a
 * token, an idle sending flag and Gamer.isWaitMode off. After one more second it loads WAIT, FAIL
 * and SENDING rows for every stored app id, marks them SENDING, builds a PostDateModel and posts a
 * SendTask. The sending flag is raised in sendData and lowered by SendResultListener. For games
 * the same batch also drives a one-time activation request per app id, remembered through
 * ActivateStorage.
 */
package com.weltazo.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.weltazo.constant.ReplaceTable;
import com.weltazo.database.dao.AppIdDao;
import com.weltazo.database.dao.PostDateDao;
import com.weltazo.database.table.AppIdTable;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.SendType;
import com.weltazo.inf.NetListener;
import com.weltazo.inf.OnSendListener;
import com.weltazo.model.PostDateModel;
import com.weltazo.model.account.TokenModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SendDataPool {
    /**
     * what code of the periodic tick; only one such message is kept queued at a time.
     */
    public final int DELAYED_WHAT = 1;
    public final String Tag = SendDataPool.class.getSimpleName();
    public String deviceID;
    public String roleId;
    public Handler handler;
    public static OnSendListener onSendListener = null;
    /**
     * Static, so the one-second throttle in readyData spans every app id and instance.
     */
    private static long lastReadyTime;
    private final Context context;
    /**
     * Package-private so SendResultListener can clear it when an upload ends; while true,
     * readyData returns without sending.
     */
    boolean sending;
    private static SendDataPool instance;
    /**
     * Passed as the app id to readyData on every handler tick.
     */
    private static String appKey;
    private static String accessKey;
    private static String secretKey;

    public SendDataPool(Context context) {
        roleId = "unknown";
        sending = false;
        this.context = context;
        initHandler(context);
    }

   /**
    * refresh_after is in seconds and is scaled to milliseconds before comparing, e.g. 100 becomes
    * 100000; nothing happens without a token or before that time.
    */
   final void refreshToken(String appId) {
        GamerCenter gamerCenter = Gamer.getGamerCenter(appId);
        TokenModel tokenModel = gamerCenter.tokenModel;
         if (tokenModel!=null&&(tokenModel.getRefresh_after() * 1000L) < System.currentTimeMillis()) {
             Logd.e(Tag,"======================>更新token"+appId);
             RequestManager.login(appId,gamerCenter.mServerUrl, gamerCenter.access_key, gamerCenter.secret_key, new NetListener() {
                 @Override
                 public void onFailure(Object tag, Exception e) {
                     Logd.e(Tag, "======================>更新token失败Exception:" + e.getMessage());
                 }

                 @Override
                 public void onSuccess(Object tag, String response) {
                     if (!TextUtils.isEmpty(response)) {
                         try {
                             JSONObject jsonObject = new JSONObject(response);
                             int code = jsonObject.optInt("code", -1);
                             // Only code 0 with a parsable token replaces it; any other reply
                             // keeps the current token.
                             if (code==0){
                                 Logd.e(Tag,"======================>更新token成功");
                                 String data = jsonObject.optString("data", "");
                                 TokenModel newToken = JSON.parseObject(data, TokenModel.class);
                                 if (newToken != null) {
                                     gamerCenter.tokenModel=newToken;
                                 }
                             }else {
                                 Logd.e(Tag, "======================>更新token失败code不为0:" + response);
                             }
                         } catch (JSONException e) {
                              e.printStackTrace();
                             Logd.e(Tag, "======================>更新token失败数据异常:" + response);
                         }
                     }
                 }
             });
         }
    }

    /**
     * Keys are overwritten on every call. The context is used only when the first
     * instance is created.
     */
    public static SendDataPool getSdkCenterInit(Context context, String appKey, String accessKey,String secretKey) {
        SendDataPool.appKey=appKey;
        SendDataPool.accessKey=accessKey;
        SendDataPool.secretKey=secretKey;

        if (instance == null) {
            instance = new SendDataPool(context);
        }
        return instance;
    }

    /**
     * Shares this instance's lock with sendData and sendActivate.
     */
    public synchronized void readyData(String appId) {
        try {
            Logd.e("readyData", "readyData calling...");
            long nowTime = System.currentTimeMillis();
            // A call within 1000 ms of the last accepted one is dropped, e.g. one at 1500 ms after
            // one at 1000 ms; only accepted calls move lastReadyTime.
            if (nowTime - lastReadyTime < 1000) {
                Logd.d(Tag, "多个gamerCenter发送数据,排队中...");
                return;
            }
            lastReadyTime = nowTime;
            GamerCenter gamerCenter = Gamer.getGamerCenter(appId);
            // Without a token it starts a login when both keys are set and returns; pending rows
            // wait for a later tick.
            if (gamerCenter.tokenModel == null) {
                Logd.d(Tag, "身份未认证成功！判断是否重新认证身份");
                if (!TextUtils.isEmpty(gamerCenter.access_key) && !TextUtils.isEmpty(gamerCenter.secret_key)) {
                    gamerCenter.loginSDK(gamerCenter.mServerUrl, gamerCenter.access_key, gamerCenter.secret_key, null);
                }
                return;
            }
            if (sending) {
                Logd.d(Tag, "正在发送数据");
                return;
            }
            if (Gamer.isWaitMode) {
                Logd.d(Tag, "等待模式,暂停发送数据...");
                return;
            }
            // The delayed task scans every stored app id, so appId here only selects whose token
            // gates the run.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ArrayList<AppIdTable> appIdList = AppIdDao.queryAllAppIds(context);
                    if (appIdList != null) {
                        for (AppIdTable appIdTable : appIdList) {
                            Map<String, Object> data = loadPendingData(appIdTable.getAppid());
                            GamerCenter gamerCenter = Gamer.getGamerCenter(appIdTable.getAppid());
                            // Skipped when nothing is pending or the app id has no GamerCenter;
                            // loadPendingData has already marked any found rows SENDING either
                            // way.
                            if (data.size() != 0 && gamerCenter != null) {
                                sendData(data, appIdTable.getAppid());

                                // Runs after sendData has turned the model into a string, since
                                // sendActivate with clearFlag true sets that same model's event
                                // list to null.
                                if (gamerCenter.isGame(appIdTable.getAppid())) {
                                    sendActivate(data, appIdTable.getAppid());
                                }
                            }
                        }
                    }
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Writes each row back one at a time; called with SENDING on load and with SUCCESSS or FAIL
     * once the result arrives.
     */
    public void updateSendStatus(ArrayList<PostDateTable> datas, SendType type) {
        //先更新数据库的状态
        for (PostDateTable postDate : datas) {
            postDate.setSendType(type);
            PostDateDao.updatePostDate(context, postDate);
        }
    }



    private synchronized void sendData(Map<String, Object> map, String appId) {
        try {
            if (map == null || map.size() == 0) {
                Logd.e(Tag, "SendService data=null");
                return;
            }
            GamerCenter gamerCenter = Gamer.getGamerCenter(appId);
            if (gamerCenter == null) {
                return;
            }
            // Restarts the 60-second tick timer from this send.
            scheduleReady();
            // Raised before posting the task; SendResultListener lowers it, and the catch below
            // lowers it if building the payload fails, leaving the rows SENDING for a retry.
            sending = true;
            PostDateModel postDate = buildPostModel(map, appId,false);
            // The rows placed in the map by loadPendingData, later handed to the result listener.
            ArrayList<PostDateTable> postDateTables = (ArrayList<PostDateTable>) map.get("tabdata");
            String json = JSON.toJSONString(postDate);
            String finalData = applyReplacements(json);
            Logd.e("sendData", "准备发送数据：" + finalData);
            handler.post(new SendTask(this, appId, gamerCenter, finalData, postDateTables));
        } catch (Throwable e) {
            e.printStackTrace();
            sending = false;
        }
    }

    private PostDateModel buildPostData(Map<String, Object> map,Boolean clearFlag) {
        PostDateModel postDateModel = (PostDateModel) map.get("postData");
        assert postDateModel != null;
        // clearFlag true drops the events entirely, leaving only the model's other fields for the
        // activation request.
        if (clearFlag){
            postDateModel.setData(null);
        }else {
            List<Map<String, Object>> mapList = postDateModel.getData();
            // Duplicate events are removed through map equality, so two events with the same keys
            // and values are sent once; the HashSet makes the resulting order unspecified.
            Set<Map<String, Object>> set = new HashSet<>(mapList);
            ArrayList<Map<String, Object>> mergedList = new ArrayList<>(set);
            postDateModel.setData(mergedList);
        }
        return postDateModel;
    }

    private synchronized void sendActivate(Map<String, Object> map, String appId) {
        try {
            if (map == null || map.size() == 0) {
                Logd.e(Tag, "sendActivate data=null");
                return;
            }
            // Reads the shared Gamer.gamerCenter, not the one registered for appId, so its token
            // and keys decide this path.
            GamerCenter gamerCenter = Gamer.gamerCenter;
            if (gamerCenter == null) {
                return;
            }
            if (gamerCenter.tokenModel == null) {
                Logd.d(Tag, "token为空:" + appId);
                if (!TextUtils.isEmpty(gamerCenter.access_key) && !TextUtils.isEmpty(gamerCenter.secret_key)) {
                    gamerCenter.loginSDK(gamerCenter.mServerUrl, gamerCenter.access_key, gamerCenter.secret_key, null);
                }
                return;
            }

            PostDateModel postDate = buildPostModel(map, appId,true);

            Map<String, Object> jsonData = AdvertisingInfo.toParams(postDate);
            // The flag is stored only on a successful reply, so activation is retried on later
            // runs until one request succeeds, and is skipped for that app id afterwards.
            if (!ActivateStorage.getActivateFlag(context, appId)) {
                Logd.e(Tag,"激活数据:params:"+jsonData);
                RequestManager.request(appId, jsonData, new NetListener() {
                    @Override
                    public void onFailure(Object tag, Exception e) {
                        Logd.e(Tag, "激活数据发送失败:" + e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(Object tag, String response) {
                        Logd.e(Tag, "激活数据发送成功！" + response);
                        ActivateStorage.setActivateFlag(context, appId, true);
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logd.e(Tag, "激活事件发送失败 catch:" + e.getMessage());
        }
    }

    /**
     * Both paths change and return the PostDateModel stored in the map itself, adding the account
     * id of the GamerCenter for appId.
     */
    private PostDateModel buildPostModel(Map<String, Object> map, String appId,Boolean clearFlag) {
        PostDateModel postDateModel = buildPostData(map,clearFlag);
        GamerCenter gamerCenter = Gamer.getGamerCenter(appId);
        postDateModel.setAccountId(gamerCenter.accountId);
        return postDateModel;
    }

    private void scheduleReady() {
        // Clearing pending ticks first keeps a single timer chain; otherwise each send would add
        // another periodic message.
        handler.removeMessages(DELAYED_WHAT);
        Message msg = handler.obtainMessage(DELAYED_WHAT);
        handler.sendMessageDelayed(msg, 60000L);
    }


    private String applyReplacements(String json) {
        String newJson = json;
        // Each key is a regular expression for replaceAll, and each entry applies to the output of
        // the previous one in the map's iteration order.
        for (Map.Entry<String, String> entry : ReplaceTable.replacements.entrySet()) {
            newJson = newJson.replaceAll(entry.getKey(), entry.getValue());
        }
        return newJson;
    }


    private Map<String, Object> loadPendingData(String appId) {
        // SENDING rows are included, so rows stuck in that state after an interrupted upload are
        // picked up again.
        ArrayList<PostDateTable> postDatas = PostDateDao.queryByAppIdAndTypes(context, appId,
                new SendType[]{SendType.WAIT, SendType.FAIL, SendType.SENDING});
        Map<String, Object> result = new HashMap<>();
        if (postDatas == null || postDatas.size() == 0) {
            return result;
        }
        // Marked before parsing, so every returned row, including one whose data fails to parse,
        // ends in tabdata and follows the batch result.
        updateSendStatus(postDatas, SendType.SENDING);
        ArrayList<Map<String, Object>> mapList = new ArrayList<>();
        for (PostDateTable postData : postDatas) {
            try {
                JSONObject jsonObject = new JSONObject(postData.getData());
                Map<String, Object> event = new HashMap<>();

                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObject.get(key);
                    event.put(key, value);
                }
                mapList.add(event);
            } catch (Exception e) {
                e.printStackTrace();
                Logd.e(Tag, "数据data转换异常!");
            }
        }
        // Common fields come from the first row, with app id, events, device, time, role and
        // location values overwritten from current state.
        PostDateModel postDateModel = postDatas.get(0).changePostDataModel();
        postDateModel.setAppId(appId);
        postDateModel.setData(mapList);
        postDateModel.setTs(DeviceUtil.getOffsetTime());
        postDateModel.setRoleId(roleId);
        postDateModel.setDeviceId(DeviceUtil.getRandomId(context));
        postDateModel.setIdfaimei(postDateModel.getDeviceId());
        postDateModel.setCountry(LocationManager.DefaultCountryCode);
        postDateModel.setIp(LocationManager.DefaultIP);
        postDateModel.setLanguage(LocationManager.DefaultLanguage);
        // postData holds the payload model and tabdata the rows whose status the send result
        // updates.
        result.put("postData", postDateModel);
        result.put("tabdata", postDatas);
        return result;
    }

    private void initHandler(Context context) {
        // Bound to the main looper, so ticks, the delayed scan and posted SendTasks run on the
        // main thread.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    Logd.e("tag_handler", "001 =====");
                    readyData(appKey);
                    // Re-queues the next tick 60 seconds later; a later sendData call restarts
                    // that timer.
                    scheduleReady();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        // The first tick fires 60 seconds after construction.
        Message msg = handler.obtainMessage(DELAYED_WHAT);
        handler.sendMessageDelayed(msg, 60000L);
    }
}
