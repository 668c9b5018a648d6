package com.weltazo.tool;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.weltazo.model.PostDateModel;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The advertising and device ids of the reports, and the activation call's parameters.
 */
public class AdvertisingInfo {

    /**
     * The Google advertising id, asked of Google Play services' advertising-id service. Blocks, so
     * it is called off the main thread; throws where Google Play services is missing or does not
     * answer.
     */
    public static String getGaid(Context context) throws Exception {
        context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("advertising id service not found");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) throw new IOException("advertising id service did not connect");
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            binder.transact(1, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            data.recycle();
            reply.recycle();
            context.unbindService(connection);
        }
    }

    public static String getImei(Context context) {
        return DeviceUtil.getImei(context);
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The batch's fields as query parameters, each as text; empty fields are left out. */
    public static Map<String, Object> toParams(PostDateModel postDate) {
        Map<String, Object> params = new TreeMap<>();
        for (Map.Entry<String, Object> entry : ((JSONObject) JSON.toJSON(postDate)).entrySet()) {
            if (entry.getValue() != null) params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return params;
    }
}
