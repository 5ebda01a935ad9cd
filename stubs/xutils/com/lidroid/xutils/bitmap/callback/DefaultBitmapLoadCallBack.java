// Stand-in for xUtils 2's DefaultBitmapLoadCallBack; written from the app's calls.
// BitmapUtils calls it on the main thread; by default it puts the picture into the view.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class DefaultBitmapLoadCallBack<T extends View> {

    /** Shows the loaded bitmap: as the image of an ImageView, else as the view's background. */
    public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
            BitmapLoadFrom from) {
        show(container, new BitmapDrawable(container.getResources(), bitmap));
    }

    /** Download progress: bytes expected (-1 when unknown) and bytes so far. */
    public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
    }

    /** Shows the configured failure picture, if any. */
    public void onLoadFailed(T container, String uri, Drawable drawable) {
        if (drawable != null) {
            show(container, drawable);
        }
    }

    private static void show(View container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackground(drawable);
        }
    }
}
