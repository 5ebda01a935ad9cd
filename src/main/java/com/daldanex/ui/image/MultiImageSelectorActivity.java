/*
 * onCreate reads the extras, wires the title, camera and done buttons, and fills mImages from the
 * media store. Grid taps go to pick, and the camera button goes to takePhoto, whose answer arrives
 * in onActivityResult. Single-mode taps, the done button and a taken photo all end in
 * finishWithResult, which copies the picture when asked, sets the result and closes. mSelected is
 * the shared state: the adapter's badges and the done label are both drawn from it, so every
 * change to it in pick is followed by notifyDataSetChanged and updateDone.
 */
package com.daldanex.ui.image;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.utils.FileUtils;
import com.daldanex.utils.ImageLoaderUtils;
import com.daldanex.utils.ImageUtils;
import com.daldanex.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Picks pictures from the device's media, newest first. Extras (ImageUtils names them):
 * show_camera adds a take-photo button, max_select_count caps the picks (9 by default),
 * select_count_mode 0 returns the first tap, 1 toggles picks until "完成", default_list holds the
 * paths already picked. The paths go back under select_result with RESULT_OK. With
 * extra_clpe_image_system (MePersonalActivity's avatar) the picked picture is also copied to
 * Pictures/nbinpic/hello.png, the file that the caller crops next, as its camera does.
 */
public class MultiImageSelectorActivity extends BaseActivity {

    public static final String EXTRA_CLIP_IMAGE_SYSTEM = "extra_clpe_image_system";
    /**
     * Pairs the camera request from takePhoto with its answer in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int DEFAULT_MAX = 9;

    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.tv_select_camera)
    private TextView tv_select_camera;
    @ViewInject(R.id.tv_select_done)
    private TextView tv_select_done;
    @ViewInject(R.id.gv_select_images)
    private GridView gv_select_images;
    @ViewInject(R.id.tv_select_empty)
    private TextView tv_select_empty;

    /**
     * Paths in grid order, so adapter positions and item-click positions index this list directly.
     */
    private final ArrayList<String> mImages = new ArrayList<String>();
    /**
     * Picked paths in pick order; finishWithResult copies the first one when the clip extra is
     * set.
     */
    private final ArrayList<String> mSelected = new ArrayList<String>();
    private int mMax;
    private boolean mMulti;
    private File mCameraFile;
    private ImageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_selector);
        ViewUtils.inject(this);

        Intent intent = getIntent();
        // A missing extra gives 9, and a count of 0 or below becomes 1, so the cap is always at
        // least one picture.
        mMax = Math.max(1, intent.getIntExtra(ImageUtils.EXTRA_SELECT_COUNT, DEFAULT_MAX));
        // A missing mode means multi mode; any value other than 1 means single mode.
        mMulti = intent.getIntExtra(ImageUtils.EXTRA_SELECT_MODE, 1) == 1;
        ArrayList<String> picked = intent.getStringArrayListExtra(ImageUtils.EXTRA_DEFAULT_SELECTED_LIST);
        // Preselected paths are kept only in multi mode, because single mode replaces the
        // selection on the first tap. The list is not trimmed to the cap: with 12 preselected and
        // a cap of 9, new picks are refused until four are removed.
        if (mMulti && picked != null) {
            mSelected.addAll(picked);
        }

        tv_title_center.setText("选择图片");
        iv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_select_camera.setVisibility(intent.getBooleanExtra(ImageUtils.EXTRA_SHOW_CAMERA, false) ? View.VISIBLE : View.GONE);
        tv_select_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        // The done button only matters in multi mode, since single mode returns on the first tap.
        tv_select_done.setVisibility(mMulti ? View.VISIBLE : View.GONE);
        tv_select_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        // Cells are square and a third of the screen width: on a screen 1080 pixels wide, each is
        // 360×360.
        mAdapter = new ImageAdapter(getResources().getDisplayMetrics().widthPixels / 3);
        gv_select_images.setAdapter(mAdapter);
        gv_select_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(mImages.get(position));
            }
        });
        loadImages();
        // The label shows the preselected count from the start, for example (2/9).
        updateDone();
    }

    /** The pictures of the device's media store, newest first. */
    private void loadImages() {
        mImages.clear();
        Cursor cursor = null;
        try {
            // Only the file path column is read, newest first by date added.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose file is no longer on disk are left out, so every grid cell points at
                // an existing file.
                if (path != null && new File(path).isFile()) {
                    mImages.add(path);
                }
            }
        } catch (SecurityException e) {
            // Without storage permission the query throws SecurityException; a toast explains, the
            // grid stays empty and the empty text shows.
            ToastUtils.showTextToast(this, "你没有允许程序访问相册,不能上传图片");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Runs on every path, including after a SecurityException, so the empty text always
        // matches mImages.
        mAdapter.notifyDataSetChanged();
        tv_select_empty.setVisibility(mImages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void pick(String path) {
        if (!mMulti) {
            // In single mode the tapped picture replaces any selection, and the screen returns at
            // once.
            mSelected.clear();
            mSelected.add(path);
            finishWithResult();
            return;
        }
        // Multi mode toggles: tapping a picked path removes it, and a new path is added only below
        // the cap. With 9 of 9 picked, a new tap only shows the toast and changes nothing.
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMax) {
            ToastUtils.showTextToast(this, "最多选择" + mMax + "张图片");
            return;
        } else {
            mSelected.add(path);
        }
        mAdapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        tv_select_done.setText("完成(" + mSelected.size() + "/" + mMax + ")");
    }

    private void takePhoto() {
        // The time-stamped name gives each shot a new file; the field keeps it for
        // onActivityResult.
        mCameraFile = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.daldanex.fileProvider", mCameraFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            // Older versions pass a plain file URI, so the file is moved to the external cache dir
            // rather than the app's private cache; if that dir is unavailable, the internal path
            // remains.
            File dir = getExternalCacheDir();
            if (dir != null) {
                mCameraFile = new File(dir, mCameraFile.getName());
            }
            uri = Uri.fromFile(mCameraFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // With no camera app, only the toast shows and the selection is unchanged.
            ToastUtils.showTextToast(this, "没有可用的相机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-zero length confirms that the camera wrote the file; a cancelled shot leaves the
        // screen open.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK
                && mCameraFile != null && mCameraFile.length() > 0) {
            // In single mode the photo replaces the selection. In multi mode it is added only
            // below the cap, yet the screen returns either way, so at the cap the photo is missing
            // from the result.
            if (!mMulti) {
                mSelected.clear();
            }
            if (mSelected.size() < mMax) {
                mSelected.add(mCameraFile.getAbsolutePath());
            }
            finishWithResult();
        }
    }

    private void finishWithResult() {
        // The copy runs only when the clip extra is set and something was picked.
        if (getIntent().getBooleanExtra(EXTRA_CLIP_IMAGE_SYSTEM, false) && !mSelected.isEmpty()) {
            File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .getAbsolutePath() + "/nbinpic", "hello.png");
            File source = new File(mSelected.get(0));
            boolean copied;
            try {
                // Picking that very file leaves it as it is.
                copied = source.getCanonicalPath().equals(target.getCanonicalPath())
                        || FileUtils.writeFile(target, new FileInputStream(source));
            } catch (IOException e) {
                // A missing source file (FileNotFoundException) or a path that cannot be resolved
                // lands here.
                copied = false;
            }
            // On a failed copy the screen stays open with no result set, so the user can pick
            // again.
            if (!copied) {
                ToastUtils.showTextToast(this, "图片保存失败");
                return;
            }
        }
        Intent data = new Intent();
        // Tapping done with nothing picked still returns RESULT_OK with an empty list.
        data.putStringArrayListExtra(ImageUtils.EXTRA_RESULT, mSelected);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends BaseAdapter {

        private final int mSide;

        ImageAdapter(int side) {
            mSide = side;
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            // A cell is built only when no recycled one is given; the image is child 0 and the
            // badge is child 1, the indexes that the lines below rely on.
            if (cell == null) {
                cell = new FrameLayout(MultiImageSelectorActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(mSide, mSide));
                ImageView image = new ImageView(MultiImageSelectorActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                TextView check = new TextView(MultiImageSelectorActivity.this);
                check.setText("已选");
                check.setTextColor(Color.WHITE);
                check.setBackgroundColor(0xFFFF8C00);
                check.setPadding(8, 4, 8, 4);
                cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            }
            String path = mImages.get(position);
            ImageLoaderUtils.displayImage(path, cell.getChildAt(0));
            // The badge is set on every bind, because a recycled cell keeps the previous row's
            // visibility.
            cell.getChildAt(1).setVisibility(mSelected.contains(path) ? View.VISIBLE : View.GONE);
            return cell;
        }
    }
}
