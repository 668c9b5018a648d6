/*
 * An immutable record with event fixed to "activitylife". The constructor sets account, screen
 * name, lifecycle state and timestamp, and nothing changes them after.
 */
package com.weltazo.model.operate;

/**
 * A screen's lifecycle step.
 */
public class ActivityLifeModel {
    public final String event = "activitylife";
    public final String accountId;
    public final String activity;
    public final String state;
    public final long ts;

    public ActivityLifeModel(String accountId, String activity, String state, long ts) {
        this.accountId = accountId;
        this.activity = activity;
        this.state = state;
        this.ts = ts;
    }
}
