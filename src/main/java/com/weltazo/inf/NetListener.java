package com.weltazo.inf;

/**
 * The outcome of one HTTP call: any answer with a body reaches onSuccess, an I/O error onFailure.
 */
public interface NetListener {
    void onFailure(Object tag, Exception e);

    void onSuccess(Object tag, String response);
}
