// Stand-in for xUtils 2's HttpUtils; written from the app's calls.
// Sends real HTTP through HttpURLConnection on a background thread and calls the RequestCallBack
// on the main thread: the body RequestParams makes (a form, or multipart when a file is among
// them); download() saves a reply to a file (resuming a partial ".part" file when asked).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;

/**
 * Each call makes a single attempt, keeps no response cache and reports no upload progress
 * (onLoading always gets isUploading false and is used only by download). xUtils can retry, cache
 * GET replies and report upload progress.
 */
public class HttpUtils {

    private static final int TIMEOUT_MS = 15000;
    private static final long LOADING_INTERVAL_MS = 200;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    public HttpHandler<String> send(HttpMethod method, String url, RequestCallBack<String> callBack) {
        return send(method, url, null, callBack);
    }

    public HttpHandler<String> send(final HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        postStart(main, callBack);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(method, url, params, null);
                    int code = conn.getResponseCode();
                    InputStream in = code >= HttpURLConnection.HTTP_BAD_REQUEST
                            ? conn.getErrorStream() : conn.getInputStream();
                    String body = in == null ? "" : readText(in, charset(conn.getContentType()));
                    if (code / 100 == 2) {
                        postSuccess(main, callBack, new ResponseInfo<String>(body));
                    } else {
                        String msg = conn.getResponseMessage();
                        postFailure(main, callBack, new HttpException(msg), msg);
                    }
                } catch (IOException e) {
                    postFailure(main, callBack, new HttpException(e), String.valueOf(e.getMessage()));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        // The handler returned is a new one, not tied to the task started above, so it has no hold
        // on the request. In xUtils the handler is the running task and cancel() stops it.
        return new HttpHandler<String>();
    }

    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
            final boolean autoRename, final RequestCallBack<File> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        postStart(main, callBack);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File targetFile = new File(target);
                File part = new File(target + ".part");
                HttpURLConnection conn = null;
                try {
                    File dir = targetFile.getAbsoluteFile().getParentFile();
                    if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    long have = autoResume && part.isFile() ? part.length() : 0;
                    conn = open(HttpMethod.GET, url, null, have > 0 ? "bytes=" + have + "-" : null);
                    int code = conn.getResponseCode();
                    if (code / 100 != 2) {
                        if (code == 416) {
                            part.delete();
                        }
                        String msg = conn.getResponseMessage();
                        postFailure(main, callBack, new HttpException(msg), msg);
                        return;
                    }
                    boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                    long current = append ? have : 0;
                    long length = conn.getContentLength();
                    long total = length < 0 ? -1 : length + current;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(part, append);
                    try {
                        byte[] buffer = new byte[8192];
                        long lastPost = Long.MIN_VALUE / 2;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            long now = System.nanoTime() / 1000000;
                            if (now - lastPost >= LOADING_INTERVAL_MS) {
                                lastPost = now;
                                postLoading(main, callBack, total, current);
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    postLoading(main, callBack, total, current);
                    String name = autoRename ? fileNameOf(conn.getHeaderField("Content-Disposition")) : null;
                    File result = name != null ? new File(dir, name) : targetFile;
                    if (result.exists() && !result.delete() || !part.renameTo(result)) {
                        throw new IOException("cannot write " + result);
                    }
                    postSuccess(main, callBack, new ResponseInfo<File>(result));
                } catch (IOException e) {
                    if (!autoResume) {
                        part.delete();
                    }
                    postFailure(main, callBack, new HttpException(e), String.valueOf(e.getMessage()));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        return new HttpHandler<File>();
    }

    private static HttpURLConnection open(HttpMethod method, String url, RequestParams params, String range)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setRequestMethod(method.name());
        if (range != null) {
            conn.setRequestProperty("Range", range);
        }
        if (method == HttpMethod.POST) {
            RequestBody body = (params == null ? new RequestParams() : params).toBody();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", String.valueOf(body.contentType()));
            conn.setFixedLengthStreamingMode(body.contentLength());
            BufferedSink out = Okio.buffer(Okio.sink(conn.getOutputStream()));
            try {
                body.writeTo(out);
            } finally {
                out.close();
            }
        }
        return conn;
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    private static String readText(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString(charset);
        } finally {
            in.close();
        }
    }

    /** The file name a Content-Disposition header gives, or null. */
    private static String fileNameOf(String disposition) {
        if (disposition == null) {
            return null;
        }
        for (String part : disposition.split(";")) {
            part = part.trim();
            if (part.startsWith("filename=")) {
                String name = new File(part.substring(9).replace("\"", "").trim()).getName();
                return name.length() > 0 ? name : null;
            }
        }
        return null;
    }

    private static <T> void postStart(Handler main, final RequestCallBack<T> callBack) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
    }

    private static <T> void postLoading(Handler main, final RequestCallBack<T> callBack, final long total,
            final long current) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private static <T> void postSuccess(Handler main, final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private static <T> void postFailure(Handler main, final RequestCallBack<T> callBack, final HttpException error,
            final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
