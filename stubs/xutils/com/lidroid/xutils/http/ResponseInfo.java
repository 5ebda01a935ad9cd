// Stand-in for xUtils 2's ResponseInfo; written from the app's calls.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    /** The body as text, or the downloaded file. */
    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
