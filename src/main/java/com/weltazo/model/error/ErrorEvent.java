/*
 * An immutable record: event is fixed to "error", and account, error text and timestamp are set
 * once by the constructor.
 */
package com.weltazo.model.error;

/**
 * An error report, e.g. a crash's stack.
 */
public class ErrorEvent {
    public final String event = "error";
    public final String accountId;
    public final String error;
    public final long ts;

    public ErrorEvent(String accountId, String error, long ts) {
        this.accountId = accountId;
        this.error = error;
        this.ts = ts;
    }
}
