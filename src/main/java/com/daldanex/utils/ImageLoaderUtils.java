/*
 * Loads images into views through one shared xUtils BitmapUtils instance, built from the
 * application context when the class is first loaded, so every caller shares its memory and disk
 * caches. The display helpers hand a URI and a target view to that instance, and removeImage
 * evicts one URI from its caches. An inner load callback fades a finished bitmap in from a
 * transparent layer.
 */
package com.daldanex.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.daldanex.TGApplication;

public class ImageLoaderUtils {
	/**
	 * Created once in the static block and used by every static method, so
	 * TGApplication.getInstance() must already return the application when this class is first
	 * touched.
	 */
	private static BitmapUtils mBitmapUtils;
	/**
	 * Shared bottom layer of every fade, so the image appears to grow out of nothing rather than
	 * out of the previous picture.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE;

	static {
		synchronized (ImageLoaderUtils.class) {
			if (mBitmapUtils == null)
				mBitmapUtils = new BitmapUtils(TGApplication.getInstance().getApplicationContext());
		}
		TRANSPARENT_DRAWABLE = new ColorDrawable(android.graphics.Color.TRANSPARENT);
	}

	public static void displayImage(String uri, View view) {
		mBitmapUtils.display(view, uri);
		mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	public static void displayImage(String uri, View view, int defaultDrawable) {
		BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
		// RGB_565 keeps 2 bytes per pixel and no alpha instead of 4 for ARGB_8888, so a 100x100
		// bitmap takes 20,000 bytes rather than 40,000.
		displayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		Drawable drawable = view.getResources().getDrawable(defaultDrawable);
		// The same drawable serves as the placeholder while loading and as the image shown when
		// loading fails.
		displayConfig.setLoadingDrawable(drawable);
		displayConfig.setLoadFailedDrawable(drawable);
		mBitmapUtils.display(view, uri, displayConfig);
	}

	public static void removeImage(String uri) {
		mBitmapUtils.clearCache(uri);
		mBitmapUtils.clearDiskCache(uri);
		mBitmapUtils.clearMemoryCache(uri);
	}

	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { TRANSPARENT_DRAWABLE, new BitmapDrawable(imageView.getResources(), bitmap) });
		// Cross-fades over 500 ms from the transparent layer to the bitmap.
		imageView.setImageDrawable(transitionDrawable); transitionDrawable.startTransition(500);
	}

	/**
	 * Inner, non-static class, so it can only be created through an ImageLoaderUtils instance,
	 * whose fadeInDisplay it calls.
	 */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			fadeInDisplay(container, bitmap);
		}
		
		/**
		 * Empty override, so no progress is shown while loading.
		 */
		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
		}
		
		/**
		 * Empty override, so this callback sets nothing on the view when loading fails.
		 */
		@Override
		public void onLoadFailed(ImageView container, String uri,
				Drawable drawable) {
		}
	}
}
