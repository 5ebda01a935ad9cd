package com.daldanex.ui.activity.shopping.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.daldanex.utils.DensityUtil;
import com.daldanex.utils.ImageUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the mall screens: empty checks, toasts, image loading and scaling, the screens of a
 * purchase flow that are closed together, and app facts.
 */
public class CommonUtil {

    private static final List<Activity> flowActivities = new ArrayList<Activity>();

    /** True for null, blank or "null" text, and empty collections, maps and arrays. */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            String s = obj.toString().trim();
            return s.length() == 0 || "null".equalsIgnoreCase(s);
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj instanceof Object[]) {
            return ((Object[]) obj).length == 0;
        }
        return false;
    }

    public static void toast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** Adds a screen of the current purchase flow. */
    public static void addActivity(Activity activity) {
        if (!flowActivities.contains(activity)) {
            flowActivities.add(activity);
        }
    }

    /** Closes every screen added with addActivity. */
    public static void removeActivity() {
        for (Activity activity : flowActivities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        flowActivities.clear();
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }

    /** Loads an image URL into the view with Glide, cut to a circle when asked. */
    public static void displayImg(Context context, String url, ImageView imageView, boolean circle) {
        if (circle) {
            Glide.with(context).load(url).transform(new GlideCircleTransform(context)).into(imageView);
        } else {
            Glide.with(context).load(url).into(imageView);
        }
    }

    /** Loads an image URL into the view with Picasso, cut to a circle when asked; empty URLs load nothing. */
    public static void displayImgByPicasso(Context context, String url, ImageView imageView, boolean circle) {
        String path = isEmpty(url) ? null : url;
        if (circle) {
            Picasso.with(context).load(path).transform(new PicassoCircleTransform()).into(imageView);
        } else {
            Picasso.with(context).load(path).into(imageView);
        }
    }

    /** Writes a copy of the image, at most 1280 pixels on its longer side, as JPEG to outPath. */
    public static File scal(String path, String outPath) {
        Bitmap bitmap = ImageUtils.decodeScaled(path, 1280, 1280);
        File out = new File(outPath);
        return bitmap != null && ImageUtils.save(bitmap, out, 80) ? out : new File(path);
    }

    /** An 11-digit mainland mobile number starting with 1. */
    public static boolean isMobile(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** Deletes a file, or a folder with everything in it; null does nothing. */
    public static void RecursionDeleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                RecursionDeleteFile(child);
            }
        }
        file.delete();
    }
}
