package com.weltazo.model.operate;

import com.weltazo.tool.DeviceUtil;

import java.util.HashMap;

/**
 * A custom event: all share the event "customevents" and differ by eventId; the values stand
 * beside them (events travel flat, one level of keys).
 */
public class CustomEvent extends HashMap<String, Object> {

    public static CustomEvent OnEvent(String eventId, HashMap<String, String> hashMap) {
        CustomEvent event = new CustomEvent();
        event.putAll(hashMap);
        event.put("event", "customevents");
        event.put("eventId", eventId);
        event.put("ts", DeviceUtil.getOffsetTime());
        return event;
    }
}
