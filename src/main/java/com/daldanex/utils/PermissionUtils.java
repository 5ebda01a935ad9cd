/*
 * Checks Android runtime permissions (drawing overlays, fine location, camera with reading
 * storage, phone calls, writing storage, contacts, microphone) for a caller passed as an Activity
 * or android.app.Fragment. Each check returns true at once when the permission is held. Otherwise
 * it either asks the system directly, or shows a one-button dialog through showMessageOkCancel
 * that leads to a system request or to this app's settings page, and returns false. The real
 * outcome arrives later in the host's onRequestPermissionsResult or onActivityResult under the
 * request codes declared here. Only checkWriteExternalStoragePermission tests SDK_INT; the others
 * call API 23 methods directly.
 */
package com.daldanex.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lidroid.xutils.util.LogUtils;

public class PermissionUtils {

    private static final String PACKAGE_URL_SCHEME = "package:";

    /**
     * Passed to startActivityForResult when opening the overlay settings screen, so
     * onActivityResult can recognise the return from it.
     */
    public static final int PERMISSION_SETTING_REQ_CODE = 1002;

    /**
     * Request codes for requestPermissions or startActivityForResult; Android hands the same
     * number back in the result callback, so each check needs its own value to be told apart.
     */
    public static final int PERMISSION_LOCATION_REQ_CODE = 1003;
    public static final int PERMISSION_CALLPHON_REQ_CODE = 1004;
    public static final int PERMISSION_CAMERA_REQ_CODE = 1005;
    public static final int PERMISSION_TAKEPHOTO_REQ_CODE =1006;
    public static final int PERMISSION_CONTACTS_REQ_CODE =1007;
    public static final int PERMISSION_MICPHONE_REQ_CODE =1008;
    public static final int PERMISSION_WRITE_EXTERAL_STORAGE_REQ_CODE = 1009;
    /**
     * cxt must be an Activity or a Fragment, and anything else throws. Both the Activity and the
     * Fragment paths return false while overlay permission is missing.
     */
    @SuppressLint("NewApi")
    @TargetApi(23)
    public static boolean checkSettingAlertPermission(Object cxt) {
        if (cxt instanceof Activity) {
            final Activity activity = (Activity) cxt;
            // In the Activity path the dialog button opens the overlay permission screen for this
            // package, and the result returns to the activity's onActivityResult under
            // PERMISSION_SETTING_REQ_CODE.
            if (!Settings.canDrawOverlays(activity.getBaseContext())){
                showMessageOkCancel(activity,"需要您开启顶层窗口提醒以收到新订单提醒","去设置","",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, PERMISSION_SETTING_REQ_CODE);
                    }
                });
                return false;
            }
        }else if(cxt instanceof Fragment){
            final Fragment fragment = (Fragment)cxt;
            if (!Settings.canDrawOverlays(fragment.getActivity())) {
                LogUtils.e("Setting not permission");
            showMessageOkCancel(fragment.getActivity(), "需要您开启顶层窗口提醒以收到新订单提醒", "去设置", "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // -2 and -1 are DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE; the
                    // positive branch starts the settings screen through the fragment, so the
                    // fragment's own onActivityResult receives code 1002.
                    if (which == -2) {
                        ToastUtils.showTextToast(fragment.getActivity(),"要启动订单提醒功能,请重启应用设置");
                    } else if (which == -1) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + fragment.getActivity().getPackageName()));
                        fragment.startActivityForResult(intent, PERMISSION_SETTING_REQ_CODE);
                    }
                }
            });
            return false;
        }
        }else{
            // Any other type throws here instead of returning false.
            throw new RuntimeException("cxt is not a activity or fragment");
        }
        // Reached only when overlay permission is already held.
        return true;
    }

    @SuppressLint("NewApi")
    @TargetApi(23)
    public static boolean checkLocationPermission(Object cxt){
        // Stays null for a cxt that is neither Activity nor Fragment, and for a Fragment with no
        // activity, so the permission check below then throws NullPointerException; the same holds
        // in the later checks built this way.
        Activity activity = null;
        if(cxt instanceof  Activity){
            activity = (Activity)cxt;
        }else if(cxt instanceof Fragment){
            activity = ((Fragment)cxt).getActivity();
        }

        if(activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
            LogUtils.e("Location permission disabled");
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after the user chose not to be asked again; this code sends both cases to the app
            // details screen under code 1003 rather than to the system prompt.
            if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                final Activity finalActivity = activity;
                showMessageOkCancel(activity,"捎货想获取您的位置信息，是否允许？","去设置","",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + finalActivity.getPackageName()));
                        finalActivity.startActivityForResult(intent, PERMISSION_LOCATION_REQ_CODE);
                    }
                });
            } else {
                final Activity finalActivity1 = activity;
                // A true rationale means an earlier denial without "don't ask again", so the
                // button raises the system prompt again under the same code 1003.
                showMessageOkCancel(activity,"捎货想获取您的位置信息，是否允许？","去允许","", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finalActivity1.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION_REQ_CODE);
                    }
                });
            }
            // Returns false while the dialog is still open; the user's answer arrives
            // asynchronously.
            return false;
        }
        return true;
    }
    public static void showMessageOkCancel(Context cxt,String s, String ok_string, String cancel_string, DialogInterface.OnClickListener onClickListener) {
        // Builds a dialog with a single positive button labelled ok_string that runs
        // onClickListener; cxt must be able to host a window, so callers pass an Activity.
        AlertDialog dialog = new AlertDialog.Builder(cxt).setMessage(s).setPositiveButton(ok_string, onClickListener).create();
        // Neither the back key nor a touch outside closes it, so the positive button, which always
        // runs onClickListener, is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @SuppressLint("NewApi")
    @TargetApi(23)
    public static boolean checkTakePhotoPermission(Object cxt) {
        Activity activity = null;
        if(cxt instanceof  Activity){
            activity = (Activity)cxt;
        }else if(cxt instanceof Fragment){
            activity = ((Fragment)cxt).getActivity();
        }
        // Fails if either CAMERA or READ_EXTERNAL_STORAGE is missing, e.g. camera granted but
        // storage denied still returns false.
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED||
                activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            LogUtils.e("Location permission disabled");
            // The rule is the reverse of the location check: only when rationale is true for both
            // permissions are both requested at once under code 1006, with no dialog. On a first
            // request rationale is false, so the user is sent to the settings dialog.
            if (activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)&&activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, PERMISSION_TAKEPHOTO_REQ_CODE);
            } else {
                final Activity finalActivity = activity;
                showMessageOkCancel(activity,"要上传照片捎货需要读取您的相册!", "去设置", "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + finalActivity.getPackageName()));
                        // Uses startActivity with no request code, so no callback reports the
                        // user's return from the settings screen.
                        finalActivity.startActivity(intent);
                    }
                });
            }
            return false;
        }else{
            return true;
        }
    }

    /**
     * 检查拔打电话权限
     */
    @SuppressLint("NewApi")
    @TargetApi(23)
    public static boolean checkCallPhonePermission(Object cxt){
        Activity activity = null;
        if(cxt instanceof  Activity){
            activity = (Activity)cxt;
        }else if(cxt instanceof Fragment){
            activity = ((Fragment)cxt).getActivity();
        }
        if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
            // No rationale leads to the settings dialog; a rationale leads to a direct system
            // request under code 1004 with no dialog.
            if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                final Activity finalActivity = activity;
                showMessageOkCancel(activity,"应用程序需要开启拔打电话权限!", "去设置", "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + finalActivity.getPackageName()));
                        finalActivity.startActivity(intent);
                    }
                });
            } else {
                activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PermissionUtils.PERMISSION_CALLPHON_REQ_CODE);
            }
            return false;
        }
        return true;
    }

    /**
     * 执行读写权限
     */
    @SuppressLint("NewApi")
    @TargetApi(23)
    public static boolean checkWriteExternalStoragePermission(Object cxt){
        Activity activity = null;
        if(cxt instanceof  Activity){
            activity = (Activity)cxt;
        }else if(cxt instanceof Fragment){
            activity = ((Fragment)cxt).getActivity();
        }
        // Below API 23 storage permission is granted at install time, so the method returns true
        // without checking.
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                // Same two-way rule as the call check: settings dialog without rationale, direct
                // request under code 1009 with it.
                if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    final Activity finalActivity = activity;
                    showMessageOkCancel(activity,"应用程序需要开启访问存储权限!", "去设置", "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + finalActivity.getPackageName()));
                            finalActivity.startActivity(intent);
                        }
                    });
                } else {
                    activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PermissionUtils.PERMISSION_WRITE_EXTERAL_STORAGE_REQ_CODE);
                }
                return false;
            }else{
                return true;
            }
        }
        return true;
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkContactsPermission(Object cxt){
        Activity activity = null;
        if(cxt instanceof  Activity){
            activity = (Activity)cxt;
        }else if(cxt instanceof Fragment){
            activity = ((Fragment)cxt).getActivity();
        }

        if(activity.checkSelfPermission(Manifest.permission.READ_CONTACTS)!=PackageManager.PERMISSION_GRANTED){
            // Same two-way rule for READ_CONTACTS, with code 1007 for the direct request.
            if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                final Activity finalActivity = activity;
                showMessageOkCancel(activity,"捎货需要读取你的通讯录!", "去设置", "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + finalActivity.getPackageName()));
                        finalActivity.startActivity(intent);
                    }
                });
            } else {
                activity.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},PermissionUtils.PERMISSION_CONTACTS_REQ_CODE);
            }
            return false;
        }
        return true;
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkMicPhonePermission(Object cxt){
            // Stays false for a cxt that is neither Activity nor Fragment, so such input returns
            // false without any prompt, unlike the other checks.
            boolean result = false;
            Activity  activity = null;
            LogUtils.e("checkMicPhonePermission ");
            if(cxt instanceof  Activity){
                activity = (Activity)cxt;
                // Activity path: settings dialog when there is no rationale, otherwise a request
                // through the activity under code 1008.
                if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)){
                        final Activity finalActivity = activity;
                    showMessageOkCancel(activity,"捎货需要启动麦克风录音功能发送语音消息!", "去设置", "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + finalActivity.getPackageName()));
                            finalActivity.startActivity(intent);
                        }
                    });
                    } else {
                        activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},PermissionUtils.PERMISSION_MICPHONE_REQ_CODE);
                    }
                }else {
                    result = true;
                }
            }else if(cxt instanceof Fragment){
                activity = ((Fragment)cxt).getActivity();
                if (((Fragment)cxt).getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)){
                        final Activity finalActivity = ((Fragment)cxt).getActivity();
                        showMessageOkCancel(activity,"捎货需要启动麦克风录音功能发送语音消息!", "去设置", "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + finalActivity.getPackageName()));
                                finalActivity.startActivity(intent);
                            }
                        });
                    } else {
                        // Requests through the Fragment, so the result reaches the fragment's own
                        // onRequestPermissionsResult under code 1008 instead of the activity's.
                        LogUtils.e("require permissions");
                        ((Fragment)cxt).requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},PermissionUtils.PERMISSION_MICPHONE_REQ_CODE);
                    }
                }else {
                    result = true;
                }
            }
        // True only when RECORD_AUDIO was already granted.
        return result;
    }
}
