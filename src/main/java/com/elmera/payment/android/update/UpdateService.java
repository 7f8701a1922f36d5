/*
 * Downloads an update package named by the intent extras into the app's files directory, shows its
 * progress in one reused notification, then opens the system installer. onStartCommand reads the
 * extras, sets up the target file and the notification channel, and posts the first notification
 * before handing the intent to the worker thread. There onHandleIntent runs the download
 * synchronously. The result reaches the main thread as a single DOWNLOAD_COMPLETE or DOWNLOAD_FAIL
 * message; on completion the installer is launched and the service stops.
 */
package com.elmera.payment.android.update;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.elmera.payment.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends IntentService {

	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;

	private int titleId = 0;
	private String updateUrl = "";

	private File updateFile = null;

	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	/**
	 * Runs on the main thread because it is built with the service; each notify uses id 0, so
	 * every update replaces the one before.
	 */
	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// 下载完成，启动安装
				updateNotification = eventInfo("富之富", "下载完成。", null).setDefaults(Notification.DEFAULT_SOUND).build();
				updateNotificationManager.notify(0, updateNotification);
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(
						uri,
						"application/vnd.android.package-archive");
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(installIntent);
				// Stops only after the installer activity has been started.
				UpdateService.this.stopSelf();
				break;
			case DOWNLOAD_FAIL:
				updateNotification = eventInfo("富之富", "下载失败", updatePendingIntent).build();
				updateNotificationManager.notify(0, updateNotification);
				// Failure shows a notification whose tap fires the empty intent, and the handler
				// does not stop the service.
				break;
			default:
				stopSelf();
			}
		}
	};

	public UpdateService() {
		super("UpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// 在服务的工作线程中下载，下载结束后服务才停止
		new updateRunnable().run();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Read before super.onStartCommand queues the intent, so the worker sees these values.
		titleId = intent.getIntExtra("titleId", 0);
		updateUrl = intent.getStringExtra("updateUrl");

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// Set only when external storage is mounted; if it stays null, the worker's exists()
			// call throws and the catch reports DOWNLOAD_FAIL.
			updateFile = new File(getFilesDir(),
					getString(titleId) + ".apk");
		}

		// 创建通知
		updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The channel must exist before any notification, since eventInfo builds every
		// notification on the update channel.
		updateNotificationManager.createNotificationChannel(new NotificationChannel("update", "富之富", NotificationManager.IMPORTANCE_LOW));

		// 通知栏点击使用空的Intent
		updateIntent = new Intent();
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				PendingIntent.FLAG_IMMUTABLE);

		// 设置通知栏显示内容
		updateNotification = eventInfo("富之富", "0%", updatePendingIntent).setTicker("开始下载").build();

		// 发出通知
		updateNotificationManager.notify(0, updateNotification);

		return super.onStartCommand(intent, flags, startId);
	}

	/*
	 * 从服务器下载文件
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile)
			throws Exception {

		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(downloadUrl);

			httpConnection = (HttpURLConnection) url.openConnection();

			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ currentSize + "-");
			}

			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// Content length is -1 when the server does not report it, which turns off the
			// progress updates below.
			updateTotalSize = httpConnection.getContentLength();
			// Only a 404 is raised here; other error codes make getInputStream throw, which also
			// propagates to the caller.
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			// Opened without append, so any older content of the file is replaced.
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) != -1) {

				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 下载进度，每10%更新一次通知；服务器未给出长度时不显示进度
				if (updateTotalSize > 0 && (downloadCount == 0
						|| (int) (totalSize * 100 / updateTotalSize) - 10 > downloadCount)) {
					// The first chunk always notifies; later chunks notify once the percent
					// exceeds downloadCount by more than 10. For example, at 25% with
					// downloadCount 10 it fires and moves the count to 20, and the next update
					// fires above 30%.
					downloadCount += 10;
					updateNotification = eventInfo("富之富正在下载",
							(int) (totalSize * 100 / updateTotalSize) + "%",
							updatePendingIntent).build();
					updateNotificationManager.notify(0, updateNotification);
				}
			}
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}

		// Returns the number of bytes read; the caller reports success only when this is above
		// zero.
		return totalSize;
	}

	private Notification.Builder eventInfo(String title, String text, PendingIntent intent) {
		return new Notification.Builder(this, "update").setSmallIcon(R.drawable.ic_logo4notification)
				.setContentTitle(title).setContentText(text).setContentIntent(intent);
	}

	class updateRunnable implements Runnable {
		/**
		 * Obtained once when the runnable is built, and sent at most once with either outcome.
		 */
		Message message = updateHandler.obtainMessage();

		@Override
		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				// 安装包存放在应用私有目录，其他应用无法替换
				File fileDir = getFilesDir();
				if (!fileDir.isDirectory()) {
					fileDir.mkdirs();
				}
				
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}

				long downloadSize = downloadUpdateFile(updateUrl, updateFile);
				// A zero-byte download sends no message, so no completion or failure notification
				// follows and the installer is not launched.
				if (downloadSize > 0) {
					// 下载成功
					updateHandler.sendMessage(message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				// 下载失败
				updateHandler.sendMessage(message);
			}

		}
	}
}
