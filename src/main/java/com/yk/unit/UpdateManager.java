/*
 * After the user agrees, opens a horizontal progress dialog and starts a thread that streams the
 * URL into a file on external storage. That thread reports only through handler, which is bound to
 * the main looper. So progress updates, dismissal, the failure toast and starting the installer
 * all run on the UI thread. apkFile and cancelUpdate are the state shared between the two threads.
 */
package com.yk.unit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Asks to update; on yes downloads the APK to external storage with a progress dialog and opens
 * its installer.
 */
public class UpdateManager {
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	/**
	 * Message codes for handler: DOWNLOAD carries the percentage in arg1, and the other two carry
	 * nothing.
	 */
	private static final int DOWNLOAD_FAIL = 3;

	private Context mContext;
	private ProgressDialog progressDialog;
	private File apkFile;
	/**
	 * Written by the cancel button on the UI thread and checked by the download loop before each
	 * read. Once true, the loop ends and no finish message is sent, so the installer is not
	 * started.
	 */
	private boolean cancelUpdate = false;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				progressDialog.setProgress(msg.arg1);
				break;
			case DOWNLOAD_FINISH:
				progressDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				progressDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public void showNoticeDialog(final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件更新");
		builder.setMessage("检测到新版本，立即更新吗？");
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDownloadDialog(url);
			}
		});
		builder.setNegativeButton("以后再说", null);
		builder.create().show();
	}

	private void showDownloadDialog(final String url) {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle("正在更新");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		// Back and outside taps do not close the dialog, so the cancel button is the only way out
		// before the download ends.
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelUpdate = true;
					}
				});
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				download(url);
			}
		}.start();
	}

	private void download(String url) {
		try {
			HttpURLConnection conn = NetThread.open(url);
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			// The file name is the URL's last path segment when it ends in ".apk", e.g.
			// ".../app-2.apk" gives "app-2.apk". Otherwise, e.g. ".../download?id=3", it is
			// "update.apk".
			String name = url.substring(url.lastIndexOf('/') + 1);
			apkFile = new File(Environment.getExternalStorageDirectory(),
					name.endsWith(".apk") ? name : "update.apk");
			FileOutputStream out = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			int count = 0, n;
			while (!cancelUpdate && (n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				count += n;
				// Progress is sent only when the server reported a length; getContentLength gives
				// -1 when it is unknown. Multiplying by 100L keeps the product in long, so
				// 30,000,000 of 60,000,000 bytes yields 50 without int overflow.
				if (length > 0)
					handler.obtainMessage(DOWNLOAD, (int) (count * 100L / length), 0).sendToTarget();
			}
			out.close();
			in.close();
			if (!cancelUpdate)
				handler.sendEmptyMessage(DOWNLOAD_FINISH);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(DOWNLOAD_FAIL);
		}
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
