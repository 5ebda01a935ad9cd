package com.daldanex.http;

import org.json.JSONException;

/**
 * {@link ResultListener} with empty bodies, so callers override only what they handle.
 */
public abstract class SimpleResultListener<T> implements ResultListener<T> {

    public SimpleResultListener() {
    }

    @Override
    public void onSuccess(T obj) throws JSONException {
    }

    @Override
    public void onSuccess(int code, String msg) {
    }

    @Override
    public void onFailure(String msg) {
    }

    @Override
    public void onException(String msg) {
    }
}
