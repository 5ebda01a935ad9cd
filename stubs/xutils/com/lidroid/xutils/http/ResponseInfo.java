// Stand-in for xUtils 2's ResponseInfo; written from the app's calls.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    /** The body as text, or the downloaded file. */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
