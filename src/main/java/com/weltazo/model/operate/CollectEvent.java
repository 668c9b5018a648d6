package com.weltazo.model.operate;

import com.weltazo.tool.DeviceUtil;

import java.util.HashMap;

/**
 * An event the game collects: its name is the event, its values stand beside it (events travel
 * flat, one level of keys).
 */
public class CollectEvent extends HashMap<String, Object> {

    public static CollectEvent OnEvent(String eventId, HashMap<String, String> hashMap) {
        CollectEvent event = new CollectEvent();
        event.putAll(hashMap);
        event.put("event", eventId);
        event.put("ts", DeviceUtil.getOffsetTime());
        return event;
    }
}
