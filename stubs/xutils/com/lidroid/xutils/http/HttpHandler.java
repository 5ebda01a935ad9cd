// Stand-in for xUtils 2's HttpHandler; written from the app's calls.
package com.lidroid.xutils.http;

/** The handle of one request that HttpUtils runs in the background. */
public class HttpHandler<T> {

    private volatile boolean cancelled;

    /** Stops the request; no further callback is made. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
