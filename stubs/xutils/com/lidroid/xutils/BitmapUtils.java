// Stand-in for xUtils 2's BitmapUtils; written from the app's calls.
// Loads a picture from an http(s) URL (kept in a disk cache under the app's cache dir), a
// content:// or file:// URI or a plain file path, on a background thread, keeps it in a memory
// cache and hands it to the callback on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A remote picture is decoded only after its whole file is on disk, and progress reaches the
 * callback once per download, after the body is saved, where xUtils reports it as the bytes
 * arrive.
 */
public class BitmapUtils {

    private static final int TIMEOUT_MS = 15000;

    private static final LruCache<String, Bitmap> MEMORY_CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BitmapUtils");
            t.setDaemon(true);
            return t;
        }
    });

    /** The uri each view waits for, so a recycled view shows only its latest picture (main thread only). */
    private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

    private final Context context;
    private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void configDefaultLoadingImage(int resId) {
        defaultConfig.setLoadingDrawable(drawable(resId));
    }

    public void configDefaultLoadFailedImage(int resId) {
        defaultConfig.setLoadFailedDrawable(drawable(resId));
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        defaultConfig.setBitmapConfig(config);
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, new DefaultBitmapLoadCallBack<T>());
    }

    public <T extends View> void display(T container, String uri,
            DefaultBitmapLoadCallBack<T> callBack) {
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setLoadingDrawable(defaultConfig.getLoadingDrawable());
        config.setLoadFailedDrawable(defaultConfig.getLoadFailedDrawable());
        config.setBitmapConfig(defaultConfig.getBitmapConfig());
        display(container, uri, config, callBack);
    }

    /** Shows the picture with this call's own config instead of the loader's defaults. */
    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
        display(container, uri, config, new DefaultBitmapLoadCallBack<T>());
    }

    private <T extends View> void display(final T container, final String uri,
            final BitmapDisplayConfig config, final DefaultBitmapLoadCallBack<T> callBack) {
        if (TextUtils.isEmpty(uri)) {
            PENDING.remove(container);
            callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
            return;
        }
        Bitmap cached = MEMORY_CACHE.get(uri);
        if (cached != null) {
            PENDING.remove(container);
            callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        PENDING.put(container, uri);
        Drawable loading = config.getLoadingDrawable();
        if (loading != null) {
            if (container instanceof ImageView) {
                ((ImageView) container).setImageDrawable(loading);
            } else {
                container.setBackground(loading);
            }
        }
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                BitmapLoadFrom from = BitmapLoadFrom.URI;
                Bitmap bitmap = null;
                try {
                    if (isRemote(uri)) {
                        File file = diskFile(uri);
                        if (file.isFile()) {
                            from = BitmapLoadFrom.DISK_CACHE;
                        } else {
                            download(uri, file, main, container, config, callBack);
                        }
                        bitmap = decodeFile(file.getPath(), config.getBitmapConfig());
                    } else if (uri.startsWith("content://")) {
                        InputStream in = context.getContentResolver().openInputStream(android.net.Uri.parse(uri));
                        try {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inPreferredConfig = config.getBitmapConfig();
                            bitmap = BitmapFactory.decodeStream(in, null, opts);
                        } finally {
                            if (in != null) {
                                in.close();
                            }
                        }
                    } else {
                        String path = uri.startsWith("file://") ? uri.substring(7) : uri;
                        bitmap = decodeFile(path, config.getBitmapConfig());
                    }
                } catch (IOException | RuntimeException e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                final BitmapLoadFrom source = from;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!uri.equals(PENDING.get(container))) {
                            return;
                        }
                        PENDING.remove(container);
                        if (result != null) {
                            MEMORY_CACHE.put(uri, result);
                            callBack.onLoadCompleted(container, uri, result, config, source);
                        } else {
                            callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
                        }
                    }
                });
            }
        });
    }

    public void clearCache(String uri) {
        clearMemoryCache(uri);
        clearDiskCache(uri);
    }

    public void clearMemoryCache(String uri) {
        if (uri != null) {
            MEMORY_CACHE.remove(uri);
        }
    }

    public void clearDiskCache(String uri) {
        if (uri != null && isRemote(uri)) {
            diskFile(uri).delete();
        }
    }

    private static boolean isRemote(String uri) {
        return uri.startsWith("http://") || uri.startsWith("https://");
    }

    @SuppressWarnings("deprecation")
    private Drawable drawable(int resId) {
        try {
            return context.getResources().getDrawable(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private File diskFile(String uri) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(new File(context.getCacheDir(), "xBitmapCache"), name.toString());
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fetches uri into file (through a temporary file), reporting progress to the callback. */
    private <T extends View> void download(final String uri, File file, Handler main, final T container,
            final BitmapDisplayConfig config, final DefaultBitmapLoadCallBack<T> callBack) throws IOException {
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        File tmp = File.createTempFile("load", ".tmp", dir);
        try {
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + uri);
            }
            final long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            long current = 0;
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                }
            } finally {
                out.close();
                in.close();
            }
            final long loaded = current;
            main.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onLoading(container, uri, config, total, loaded);
                }
            });
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            tmp.delete();
            conn.disconnect();
        }
    }

    /** Decodes a file, halving its size until it fits within the screen. */
    private Bitmap decodeFile(String path, Bitmap.Config bitmapConfig) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int max = Math.max(Math.max(metrics.widthPixels, metrics.heightPixels), 1);
        int sample = 1;
        while (opts.outWidth / sample > max || opts.outHeight / sample > max) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        opts.inPreferredConfig = bitmapConfig;
        return BitmapFactory.decodeFile(path, opts);
    }
}
