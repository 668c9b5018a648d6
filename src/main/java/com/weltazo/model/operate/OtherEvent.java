package com.weltazo.model.operate;

/**
 * A key and value the SDK reports about itself, e.g. lost rows.
 */
public class OtherEvent {
    public final String event = "other";
    public final String accountId;
    public final String key;
    public final String value;
    public final long ts;

    public OtherEvent(String accountId, String key, String value, long ts) {
        this.accountId = accountId;
        this.key = key;
        this.value = value;
        this.ts = ts;
    }
}
