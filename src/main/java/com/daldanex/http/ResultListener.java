package com.daldanex.http;

import org.json.JSONException;

/**
 * Result of one API call made through {@link RequestApi}.
 */
public interface ResultListener<T> {

    /** code 0: the reply's data, mapped to T. */
    void onSuccess(T obj) throws JSONException;

    /** Any other code, with the server's info text. */
    void onSuccess(int code, String msg);

    /** No network or an HTTP-level failure. */
    void onFailure(String msg);

    /** The reply could not be read or mapped. */
    void onException(String msg);
}
