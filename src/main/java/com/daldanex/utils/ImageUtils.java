package com.daldanex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import com.daldanex.listener.HandleCallbackSimple;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picking, scaling and saving images. An instance keeps the paths picked in the image selector.
 */
public class ImageUtils {

    /** The project's image selector and the extras it takes and returns. */
    public static final String SELECTOR_ACTIVITY = "com.daldanex.ui.image.MultiImageSelectorActivity";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";
    /** Request code of the selector; callers pass results with this code to onActivityResult. */
    public static final int REQUEST_IMAGE = 2;
    private static final int MAX_IMAGES = 9;
    private static final int MAX_SIDE = 1280;

    private final Activity activity;
    private final ArrayList<String> mSelectPath = new ArrayList<String>();

    public ImageUtils(Activity activity) {
        this.activity = activity;
    }

    /** The paths currently picked, in order. */
    public ArrayList<String> getmSelectPath() {
        return mSelectPath;
    }

    /** Opens the image selector with the current picks; multi allows up to 9 images, else one. */
    public void startActivityMulti(boolean showCamera, boolean multi) {
        Intent intent = new Intent();
        intent.setClassName(activity, SELECTOR_ACTIVITY);
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(EXTRA_SELECT_COUNT, multi ? MAX_IMAGES : 1);
        intent.putExtra(EXTRA_SELECT_MODE, multi ? 1 : 0);
        intent.putStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);
        activity.startActivityForResult(intent, REQUEST_IMAGE);
    }

    /** Takes the selector's result as the new picks and hands a copy of them to the callback. */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Context context,
                                 HandleCallbackSimple<ArrayList<String>> callback) {
        if (requestCode != REQUEST_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> result = data.getStringArrayListExtra(EXTRA_RESULT);
        if (result == null) {
            return;
        }
        mSelectPath.clear();
        mSelectPath.addAll(result);
        if (callback != null) {
            callback.onSuccess(new ArrayList<String>(mSelectPath));
        }
    }

    /** Writes a scaled, upright JPEG copy of each image to the cache and returns the copies' paths. */
    public String[] compressImage(Context context, List<String> paths) {
        String[] out = new String[paths.size()];
        long stamp = System.currentTimeMillis();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            Bitmap bitmap = decodeScaled(path, MAX_SIDE, MAX_SIDE);
            if (bitmap == null) {
                out[i] = path;
                continue;
            }
            bitmap = rotate(bitmap, readPictureDegree(path));
            File file = new File(context.getCacheDir(), "compress_" + stamp + "_" + i + ".jpg");
            out[i] = save(bitmap, file, 80) ? file.getAbsolutePath() : path;
        }
        return out;
    }

    public static boolean ExistSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** PNG bytes of the bitmap. */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /** The image file decoded, or null when it cannot be read. */
    public static Bitmap getDiskBitmap(String path) {
        File file = new File(path);
        return file.exists() ? BitmapFactory.decodeFile(path) : null;
    }

    /** Saves the bitmap as JPEG in the cache under a name made from the index; null when saving fails. */
    public static File convertBitmap2File(Context context, Bitmap bitmap, int index) {
        File file = new File(context.getCacheDir(), "upload_" + index + "_" + System.currentTimeMillis() + ".jpg");
        return save(bitmap, file, 80) ? file : null;
    }

    /** The EXIF rotation of a photo in degrees (0, 90, 180 or 270). */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** The image decoded at a reduced size, about 480 x 800 at most. */
    public static Bitmap getSmallBitmap(String path) {
        return decodeScaled(path, 480, 800);
    }

    /** The image decoded at a power-of-two reduction that leaves its sides under twice reqWidth and reqHeight. */
    public static Bitmap decodeScaled(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth || options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes the bitmap to the file as a JPEG of the given quality; false when it cannot be written. */
    public static boolean save(Bitmap bitmap, File file, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
