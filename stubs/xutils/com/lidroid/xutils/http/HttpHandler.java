// Stand-in for xUtils 2's HttpHandler; written from the app's calls.
package com.lidroid.xutils.http;

/** The handle of one request that HttpUtils runs in the background (the app keeps it and calls nothing on it). */
public class HttpHandler<T> {
}
