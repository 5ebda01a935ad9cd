package com.daldanex.ui.activity.shopping.tools;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.utils.ImageUtils;

import java.io.File;

/**
 * Crops a photo to a square for an avatar. The "url" extra is the photo's file path; the centre
 * square, upright and at most 640 pixels a side, is shown, and "确定" writes it as a JPEG file
 * whose path goes back under "imgUrl" with RESULT_OK. "取消" returns no data.
 */
public class CameraCropActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final int MAX_SIDE = 640;

    private Bitmap mCropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_crop);
        String path = getIntent().getStringExtra("url");
        mCropped = path == null ? null : cropCenterSquare(path);
        if (mCropped == null) {
            CommonUtil.toast("图片读取失败", this);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.iv_crop_preview)).setImageBitmap(mCropped);
        findViewById(R.id.btn_crop_ok).setOnClickListener(this);
        findViewById(R.id.btn_crop_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_crop_ok:
                File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
                if (ImageUtils.save(mCropped, out, 90)) {
                    Intent data = new Intent();
                    data.putExtra("imgUrl", out.getAbsolutePath());
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    CommonUtil.toast("图片保存失败", this);
                }
                break;
            case R.id.btn_crop_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    /** The centre square of the picture, turned upright by its EXIF rotation; null if unreadable. */
    private static Bitmap cropCenterSquare(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return null;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        Matrix matrix = new Matrix();
        if (side > MAX_SIDE) {
            matrix.postScale((float) MAX_SIDE / side, (float) MAX_SIDE / side);
        }
        matrix.postRotate(ImageUtils.readPictureDegree(path));
        return Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2,
                side, side, matrix, true);
    }
}
