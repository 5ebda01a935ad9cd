/*
 * Downloads an update APK from loadUrl into a download folder on external storage behind a
 * progress dialog, then installs it only if its package name and signatures match this app.
 * downloadApk builds the dialog and starts downloadApkThread. The thread streams the file and
 * posts Messages whose obj is an Integer code, and handler turns them into progress updates, a
 * failure toast or a call to installAPK. progress, fileSavePath and cancelUpdate are shared
 * between that thread and the handler's thread. The no-argument Handler binds to the Looper of the
 * thread that creates this object, so that thread must have one.
 */
package com.daldanex.ui.activity.shopping.tools;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daldanex.MainActivity;
import com.daldanex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class UpdateVersionService {
	private String loadUrl;
	private String fileSavePath;
	private int progress;
	/**
	 * Set by the cancel button; the download loop checks it only after writing each chunk, and a
	 * cancelled download posts no finish message.
	 */
	private boolean cancelUpdate = false;
	private Context context;
	private ProgressBar progressBar;
	private Dialog downLoadDialog;
	/**
	 * Codes carried in Message.obj and matched in handleMessage; the progress message uses the
	 * literal 1, which equals DOWN.
	 */
	private static final int DOWN = 1;
	private static final int DOWN_FINISH = 0;
	private static final int DOWN_FAILED = 2;
	private TextView tvProgress;

	public UpdateVersionService(String loadUrl, Context context) {
		super();
		this.loadUrl = loadUrl;
		this.context = context;
	}

	// 内部线程类下载APK
	public class downloadApkThread extends Thread {
		@Override
		public void run() {
			// 判断SD卡是否已挂载
			super.run();
			try {
				// If external storage is not mounted, nothing is downloaded and no message is
				// posted.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					// installAPK rebuilds the APK path from this field, so it must be set here
					// before DOWN_FINISH is handled.
					fileSavePath = sdpath + "download";
					URL url = new URL(loadUrl);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setReadTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					/**
					 * service downlaod apk file on the mobile
					 * 
					 */
					conn.setRequestProperty("Charser", "GBK,utf-8;q=0.7,*;q=0.3");
					int length = conn.getContentLength();
					InputStream is = null;
					FileOutputStream fos = null;
					try {
					is = conn.getInputStream();

					File file = new File(fileSavePath);
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(fileSavePath, "daldanex.apk");
					fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						// read returns the number of bytes read, or -1 at end of stream; the check
						// below treats that as completion, after one more progress message.
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						System.out.println("进来了获取到的路径是" + progress);
						// 更新进度
						Message message = new Message();
						message.obj = 1;
						handler.sendMessage(message);
						if (numread <= 0) {

							// 下载完成
							downLoadDialog.dismiss();
							Message message2 = new Message();
							message2.obj = DOWN_FINISH;
							handler.sendMessage(message2);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					} finally {
						try {
							if (fos != null) {
								fos.close();
							}
						} finally {
							try {
								if (is != null) {
									is.close();
								}
							} finally {
								conn.disconnect();
							}
						}
					}
				}

			} catch (MalformedURLException e) {
				// MalformedURLException is an IOException caught first, so a bad URL only prints a
				// trace and posts no DOWN_FAILED.
				e.printStackTrace();
			} catch (IOException e) {
				// Any connection, read or write failure lands here and posts DOWN_FAILED, so the
				// handler closes the dialog and shows a toast.
				e.printStackTrace();
				Message message3 = new Message();
				message3.obj = DOWN_FAILED;
				handler.sendMessage(message3);
			}
		}
	}

	/**
	 * Needs a MainActivity context, since both the cancel listener and the width calculation cast
	 * it; the thread starts only after the dialog is shown.
	 */
	public void downloadApk() {
		View v = LayoutInflater.from(context).inflate(R.layout.downloaddialog,
				null);
		progressBar = (ProgressBar) v.findViewById(R.id.updateProgress);

		TextView tvCancel = (TextView) v.findViewById(R.id.tvCancel);
		tvProgress = (TextView) v.findViewById(R.id.tvProgress);

		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downLoadDialog.dismiss();
				cancelUpdate = true;
				((MainActivity) context).exitApp1();
			}
		});

		downLoadDialog = new Dialog(context, R.style.dialog_submit);
		downLoadDialog.setContentView(v);
		Window window = downLoadDialog.getWindow();
		// 设置显示的宽度为屏幕宽度减去60dp
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((MainActivity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		window.setLayout(displaymetrics.widthPixels
				- CommonUtil.dp2px(context, 60.0F), LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		downLoadDialog.show();
		downLoadDialog.setCancelable(false);
		new downloadApkThread().start();

	}

	/**
	 * Runs on the handler's thread after DOWN_FINISH; a missing file or one that fails the
	 * signature check ends the update with no message, and a failing file is deleted.
	 */
	private void installAPK() {
		downLoadDialog.dismiss();
		File apkfile = new File(fileSavePath, "daldanex.apk");
		if (!apkfile.exists()) {
			return;
		}
		if (!matchesInstalledSignature(apkfile)) {
			apkfile.delete();
			return;
		}
		// 通过Intent安装APK文件
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, "com.daldanex.fileProvider", apkfile);
            intent.setDataAndType(contentUri, "application/vnd.android" +
                    ".package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkfile),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
		context.startActivity(intent);
		// The process ends right after the installer is launched.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * True only when the archive parses, has at least one signature, uses this app's package name,
	 * and its signature array equals the installed one element by element.
	 */
	private boolean matchesInstalledSignature(File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void uninstallAPK() {
		Uri packageURI = Uri.parse("package:"
				+ CommonUtil.getPackageName(context));
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		context.startActivity(uninstallIntent);
	}

	/**
	 * Unboxes msg.obj as an Integer, so every Message sent here must carry an Integer code; a null
	 * or other type would throw.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch ((Integer) msg.obj) {
			case DOWN:
				progressBar.setProgress(progress);
				tvProgress.setText(progress + "%");
				break;
			case DOWN_FINISH:
				Toast.makeText(context, "文件下载完成,正在安装更新", Toast.LENGTH_SHORT)
						.show();

				installAPK();
				break;
			case DOWN_FAILED:
				downLoadDialog.dismiss();
				Toast.makeText(context, "下载失败,请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
}
