package com.weltazo.inf;

/**
 * Told the number of rows of each batch the server accepted.
 */
public interface OnSendListener {
    void onSuccess(int count);
}
