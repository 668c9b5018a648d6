/*
 * An immutable record with event fixed to "activitytime". It holds account, screen, time spent as
 * an int and timestamp, all set once by the constructor.
 */
package com.weltazo.model.operate;

/**
 * The time a player spent on a screen.
 */
public class ActivityTimeModel {
    public final String event = "activitytime";
    public final String accountId;
    public final int time;
    public final String activity;
    public final long ts;

    public ActivityTimeModel(String accountId, int time, String activity, long ts) {
        this.accountId = accountId;
        this.time = time;
        this.activity = activity;
        this.ts = ts;
    }
}
