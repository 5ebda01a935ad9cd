/*
 * Holds one shared OkHttpClient behind a lazily created singleton and sends form-encoded POST
 * requests asynchronously.
 */
package com.daldanex.ui.activity.shopping.http;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpUtil {

	private OkHttpClient client;
	private static HttpUtil instance = null;

	private HttpUtil() {
		client = new OkHttpClient();
	}

	/**
	 * Synchronizing here stops two threads from each creating their own instance on first use.
	 */
	public static synchronized HttpUtil getInstance() {
		if (instance == null) {
			instance = new HttpUtil();
		}
		return instance;
	}

	public void post(String url,FormBody.Builder params,Callback back) {
		Request request = new Request.Builder().url(url).post(params.build()).build();
		// enqueue returns at once, and OkHttp calls back on its own worker thread, not the UI
		// thread.
		client.newCall(request).enqueue(back);
	}
}
