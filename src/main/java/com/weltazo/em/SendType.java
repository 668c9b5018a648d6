package com.weltazo.em;

/**
 * A stored row's state (column "sendtype").
 */
public enum SendType {
    WAIT, SENDING, SUCCESSS, FAIL
}
