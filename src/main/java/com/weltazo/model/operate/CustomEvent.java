package com.weltazo.model.operate;

import com.weltazo.tool.DeviceUtil;

import java.util.HashMap;

/**
 * A custom event: all share the event "customevents" and differ by eventId.
 */
public class CustomEvent {
    public final String event = "customevents";
    public final String eventId;
    public final HashMap<String, String> params;
    public final long ts = DeviceUtil.getOffsetTime();

    private CustomEvent(String eventId, HashMap<String, String> params) {
        this.eventId = eventId;
        this.params = params;
    }

    public static CustomEvent OnEvent(String eventId, HashMap<String, String> hashMap) {
        return new CustomEvent(eventId, hashMap);
    }
}
