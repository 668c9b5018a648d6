/*
 * Handles the network result of one SendTask and settles its rows. Response code 0 marks them
 * SUCCESSS and passes the row count to the static onSendListener; another code, an unparsable body
 * or a transport failure marks them FAIL. Both callbacks then try a token refresh and clear the
 * pool's sending flag so the next tick can send.
 */
package com.weltazo.tool;

import com.weltazo.em.SendType;
import com.weltazo.inf.NetListener;

import org.json.JSONObject;

class SendResultListener implements NetListener {
    final SendTask sendTask;

    SendResultListener(SendTask sendTask) {
        this.sendTask = sendTask;
    }

    @Override
    public void onFailure(Object tag, Exception e) {
        if (e != null) {
            Logd.e(sendTask.sendDataPool.Tag, "数据发送失败：" + e);
        }
        sendTask.sendDataPool.updateSendStatus(sendTask.data, SendType.FAIL);
        sendTask.sendDataPool.refreshToken(sendTask.appId);
        // Cleared last; while it stays true, readyData sends nothing.
        sendTask.sendDataPool.sending = false;
    }

    @Override
    public void onSuccess(Object tag, String response) {
        try {
            // A null or non-JSON body throws here and is treated as a failure.
            JSONObject json = new JSONObject(response);
            int code = json.optInt("code", -1);
            if (code == 0) {
                Logd.e(sendTask.sendDataPool.Tag, "数据发送成功：" + response);
                sendTask.sendDataPool.updateSendStatus(sendTask.data, SendType.SUCCESSS);
                if (SendDataPool.onSendListener != null) {
                    SendDataPool.onSendListener.onSuccess(sendTask.data.size());
                }
            } else {
                Logd.e(sendTask.sendDataPool.Tag, "数据发送失败：" + response);
                sendTask.sendDataPool.updateSendStatus(sendTask.data, SendType.FAIL);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logd.e(sendTask.sendDataPool.Tag, "数据发送失败解析异常：" + e.getMessage());
            sendTask.sendDataPool.updateSendStatus(sendTask.data, SendType.FAIL);
        }
        sendTask.sendDataPool.refreshToken(sendTask.appId);
        sendTask.sendDataPool.sending = false;
    }
}
