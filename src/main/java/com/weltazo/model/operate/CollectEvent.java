package com.weltazo.model.operate;

import com.weltazo.tool.DeviceUtil;

import java.util.HashMap;

/**
 * An event the game collects: its name is the event, its values travel as params.
 */
public class CollectEvent {
    public final String event;
    public final HashMap<String, String> params;
    public final long ts = DeviceUtil.getOffsetTime();

    private CollectEvent(String event, HashMap<String, String> params) {
        this.event = event;
        this.params = params;
    }

    public static CollectEvent OnEvent(String eventId, HashMap<String, String> hashMap) {
        return new CollectEvent(eventId, hashMap);
    }
}
