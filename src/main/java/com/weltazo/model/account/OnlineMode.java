/*
 * Carries one online-time report for an account: start, end and ts values under the fixed event
 * name "online", plus a cut time marking the last second of the current day. Day boundaries come
 * from DeviceUtil's offset clock, formatted as a yyyy.MM.dd string and turned back into a
 * timestamp by DeviceUtil.dateToStamp. checkParam rejects bad values.
 */
package com.weltazo.model.account;

import android.util.Log;

import com.weltazo.tool.DeviceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OnlineMode {

    private String accountId;
    private final String event = "online";
    private long start;
    private long end;
    private long ts;
    /**
     * Set only by the full constructor and by setStart, so it stays 0 on an object built empty
     * until setStart is called.
     */
    private long cutTime;

    public OnlineMode() {
    }

    public OnlineMode(String accountId, long start, long end, long ts) {
        this.accountId = accountId;
        this.start = start;
        this.end = end;
        this.ts = ts;
        setCutTime();
    }

    private void setCutTime() {
        String todayTime = String.format(Locale.getDefault(), "%s 23:59:59", todayStr());
        cutTime = DeviceUtil.dateToStamp(todayTime);
    }

    public boolean checkParam() {
        // Zero values pass; only a negative time or a null or empty accountId fails.
        if (start < 0 || end < 0 || ts < 0 || accountId == null || accountId.equals("")) {
            Log.d("OnlineMode", "Params error");
            return false;
        }
        return true;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getEvent() {
        return event;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        // The cut time depends on the current day, not on start, so computing it first does not
        // change the result.
        setCutTime();
        this.start = start;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public long obtainCutTime() {
        return cutTime;
    }

    public long obtainToday() {
        String todayTime = String.format(Locale.getDefault(), "%s 00:00:00", todayStr());
        return DeviceUtil.dateToStamp(todayTime);
    }

    public String todayStr() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        Date date = new Date(DeviceUtil.getOffsetTime());
        return format.format(date);
    }
}
