/*
 * A Runnable that carries one batch's payload and its rows. run posts the payload and app id to
 * gamerCenter.mServerUrl, which is read when the task runs rather than when it is built. It passes
 * this task to SendResultListener, which can then reach the task's rows and pool.
 */
package com.weltazo.tool;

import com.weltazo.database.table.PostDateTable;

import java.util.ArrayList;

/**
 * Sends one prepared batch to {server}/sync/data; SendResultListener marks its rows.
 */
class SendTask implements Runnable {
    final SendDataPool sendDataPool;
    final String appId;
    final GamerCenter gamerCenter;
    final String finalData;
    final ArrayList<PostDateTable> data;

    SendTask(SendDataPool sendDataPool, String appId, GamerCenter gamerCenter, String finalData, ArrayList<PostDateTable> data) {
        this.sendDataPool = sendDataPool;
        this.appId = appId;
        this.gamerCenter = gamerCenter;
        this.finalData = finalData;
        this.data = data;
    }

    @Override
    public void run() {
        RequestManager.syncData(appId, gamerCenter.mServerUrl, finalData, new SendResultListener(this));
    }
}
