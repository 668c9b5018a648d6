/*
 * Installs itself as the process-wide default uncaught-exception handler while keeping the handler
 * it replaces. On a crash it builds a text report from the exception message and each stack frame,
 * hands it to the optional callback, then forwards the exception to the replaced handler.
 * getInstance creates the singleton and runs initCrash only on the first call; later calls return
 * it unchanged and ignore their arguments.
 */
package com.weltazo.tool;

import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private String tag = getClass().getSimpleName();
    private String logFileName = "erroLog.cr";
    private static CrashHandler instance;
    private CrashCallback callback = null;

    //私有化构造方法
    private CrashHandler() {

    }

    //获取单例
    public static CrashHandler getInstance(Context context, CrashCallback callback) {
        Logd.e("sendData", "init calling....");
        if (instance == null) {
            instance = new CrashHandler();
            instance.initCrash(context, callback);
        }
        return instance;
    }

    //初始化
    public void initCrash(Context context, CrashCallback callback) {
        Logd.e("sendData", "initCrash calling....");
        this.context = context;
        // Captured before the swap below; reading it afterwards would return this handler, and
        // forwarding would loop back here.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        if (callback != null) {
            this.callback = callback;
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Logd.e("sendData", "uncaughtException calling....");
        if (e == null) {
            Logd.d(tag, "异常捕获到数据为空，无法处理");
            return;
        }
        // Without a replaced handler, nothing is reported or forwarded.
        if (defaultHandler != null) {
            e.printStackTrace();
            StackTraceElement[] traces = e.getStackTrace();//获得异常每一个方法
            StringBuilder sb = new StringBuilder();


            sb.append(e.getMessage()+"\n");
            for (int j = 0; j < traces.length; j++) {
                sb.append(traces[j]+"\n");
            }

            if (callback != null) {
                callback.onCrash(sb.toString());
            }
            defaultHandler.uncaughtException(t, e);
        }
    }
}
