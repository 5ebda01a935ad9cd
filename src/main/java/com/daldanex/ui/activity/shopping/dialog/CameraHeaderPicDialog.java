/*
 * Wraps a Dialog that lets the user take a picture with the camera or pick one from the gallery,
 * and it launches that request from the calling activity. The type string names that activity ("0"
 * AppliForDrawBackActivity, "1" PersonInfoActivity, "2" MePersonalActivity) and sets the request
 * codes its onActivityResult must handle: camera 4, 4 or 7, gallery 1, 1 or 8. Click listeners are
 * attached only in showDialog. Both choices dismiss the dialog first and go on only if the storage
 * and camera permission checks pass.
 */
package com.daldanex.ui.activity.shopping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.me.MePersonalActivity;
import com.daldanex.ui.activity.shopping.AppliForDrawBackActivity;
import com.daldanex.ui.activity.shopping.PersonInfoActivity;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.utils.PermissionUtils;

import java.io.File;
import java.io.IOException;

public class CameraHeaderPicDialog {
    private Context mContext;
    private View view;
    private TextView camera_tv;
    private TextView photoalbum_tv;
    private TextView tv_cancel;
    private String type;
    private Dialog dialog;
    /**
     * Builds the dialog and looks up its three buttons, but attaches no listeners and does not
     * show it.
     */
    public CameraHeaderPicDialog(Context context,String type) {
        this.mContext=context;
        this.type=type;
        dialog= new Dialog(mContext, R.style.dialog_submit);
        view= LayoutInflater.from(mContext).inflate(R.layout.act_camera_header_dialog_view,null);
        camera_tv= (TextView) view.findViewById(R.id.camera_tv);
        photoalbum_tv= (TextView) view.findViewById(R.id.photoalbum_tv);
        tv_cancel= (TextView) view.findViewById(R.id.tv_cancel);
        dialog.setContentView(view);
    }

    /**
     * Listeners are set after show; calling this again simply replaces them with equivalent ones.
     */
    public void showDialog(){
        dialog.show();
        initListener();
    }


    public Window getWindow(){
        return  dialog.getWindow();
    }
    public Dialog getDialog(){
        return  dialog;
    }
    public void dismissDialog(){
        dialog.dismiss();
    }
    private void initListener() {
        camera_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // If either check returns false, nothing more happens in this handler, and the
                // dialog is already dismissed.
                if (PermissionUtils.checkWriteExternalStoragePermission(mContext)&&PermissionUtils.checkTakePhotoPermission(mContext)) {
                    // 启动相机程序
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            Intent getImageByCamera = new Intent(
                                    "android.media.action.IMAGE_CAPTURE");
                            File file = null;
                            try {
                                // The name is fixed, so every capture targets the same file,
                                // Pictures/nbinpic/hello.png under public external storage.
                                file = createFileIfNeed("hello.png");
                                // 指定调用相机拍照后照片的储存路径
                              getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    //加入uri权限
                                    getImageByCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, "com.daldanex.fileProvider", file));
                                } else {
                                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                                }
                                // With a type other than "0", "1" or "2", the intent is built but
                                // nothing is launched.
                                if(type.equals("0")){
                                    ((AppliForDrawBackActivity) mContext).startActivityForResult(
                                            getImageByCamera, 4);
                                }else if(type.equals("1")){
                                    ((PersonInfoActivity) mContext).startActivityForResult(
                                            getImageByCamera, 4);
                                }else if(type.equals("2")){
                                    ((MePersonalActivity) mContext).startActivityForResult(
                                            getImageByCamera, 7);
                                }
                            } catch (IOException e) {
                                // If the folder or file cannot be created, the camera is not
                                // launched and the error is only printed.
                                e.printStackTrace();
                            }
                        } else {
                            // Reached when external storage is not mounted; the camera is not
                            // started.
                            CommonUtil.toast("请确认已经插入SD卡",mContext);
                        }
                }
            }
        });
        photoalbum_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if(PermissionUtils.checkWriteExternalStoragePermission(mContext)&&PermissionUtils.checkTakePhotoPermission(mContext)){
                    // Picks from the shared external image store; the chosen item comes back to
                    // the activity under request code 1 or 8.
                    Intent intents = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    if(type.equals("0")){
                        ((AppliForDrawBackActivity) mContext).startActivityForResult(intents, 1);
                    }else if(type.equals("1")){
                        ((PersonInfoActivity) mContext).startActivityForResult(intents, 1);
                    }else if(type.equals("2")){
                        ((MePersonalActivity) mContext).startActivityForResult(intents, 8);
                    }
                }


            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }
    /**
     * 创建文件
     */
    private File createFileIfNeed(String fileName) throws IOException {
        // For "hello.png" this resolves to <public Pictures>/nbinpic/hello.png. It creates the
        // folder and an empty file when they are absent, and an existing file is returned as is.
        // createNewFile throws IOException if it cannot create the file, and the camera handler
        // catches it.
        String storagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath() + "/nbinpic";
        File file = new File(storagePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        File tempFile = new File(storagePath, fileName);
        if (!tempFile.exists())
            tempFile.createNewFile();
        return tempFile;
    }
}
