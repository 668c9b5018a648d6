package com.weltazo.model.operate;

/**
 * The game's start, sent once the SDK is authenticated.
 */
public class StartUpModel {
    public final String event = "startup";
    public final long ts;

    public StartUpModel(long ts) {
        this.ts = ts;
    }
}
