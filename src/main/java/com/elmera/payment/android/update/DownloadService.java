/*
 * Bound service that downloads a file into the app directory, starting a new thread for each call
 * and resuming from the bytes already on disk with an HTTP Range request. The worker posts
 * LOADING, FINISHED or EXCEPTION messages through a handler, which passes the id, state and
 * percent to the single listener. setListener must therefore run before a download starts
 * reporting. Clients get the instance through LocalBinder.
 */
package com.elmera.payment.android.update;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.elmera.payment.android.AppConfig;
import com.elmera.payment.android.common.util.SharedPreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class DownloadService extends Service{
	private final IBinder mBinder = new LocalBinder();
	
	public static final int BEGIN = 0;
	public static final int LOADING = 5;
	public static final int FINISHED = 10;
	public static final int EXCEPTION = -1;
	
	private DownloadListener listener = null;
	
	/**
	 * Built together with the service on the main thread, so listener callbacks run there; what
	 * carries the state, arg1 the id and arg2 the percent.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			listener.downLoadState(msg.arg1, msg.what, msg.arg2);
		}
	};

	public void setListener(DownloadListener l) {
		this.listener = l;
	}

	public IBinder onBind(Intent intent) {
		return this.mBinder;
	}

	public void downLoadFile(final int id, final String url, final String fileName) {
		final File file = new File(AppConfig.FUZHIFU_DIR, fileName);
		new Thread() {
			public void run() {
				super.run();
				HttpClient client = null;
				HttpGet httpGet = null;
				HttpResponse response = null;

				InputStream input = null;
				RandomAccessFile raf = null;

				long size = 0L;
				int procgress = 0;
				try {
					size = file.length();
					client = new DefaultHttpClient();
					httpGet = new HttpGet(url);
					// Asks only for the bytes after those already saved; with an empty file this
					// is bytes=0-, which requests the whole file.
					Header header = new BasicHeader("Range", "bytes=" + file.length() + "-");
					httpGet.addHeader(header);
					response = client.execute(httpGet);
					// 服务器不支持断点续传时返回整个文件，从头写入
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
						size = 0L;

					// 第一次下载记录总大小，再次下载直接获取
					long totalSize = (Long) SharedPreferencesUtil.getData(
							DownloadService.this, fileName, 0L);
					// A stored total of zero counts as missing. For example, 500 bytes on disk
					// plus a 1500-byte partial body stores a total of 2000.
					if (totalSize == 0L) {
						totalSize = size + response.getEntity().getContentLength();
						SharedPreferencesUtil.saveData(DownloadService.this, fileName, totalSize);
					}

					input = response.getEntity().getContent();
					if (input == null)
						throw new RuntimeException("stream is null");
					raf = new RandomAccessFile(file, "rw");
					raf.seek(size);

					// Percent of the total already present, e.g. 500 of 2000 gives 25; a zero
					// total throws here and ends in the EXCEPTION path.
					procgress = (int) (100L * size / totalSize);

					byte[] bs = new byte[1024];
					int readsize = 0;
					while ((readsize = input.read(bs)) != -1) {
						raf.write(bs, 0, readsize);
						size += readsize;
						procgress = (int) (100L * size / totalSize);
						
						Message mymsg = new Message();
						mymsg.what = LOADING;
						mymsg.arg1 = id;
						mymsg.arg2 = procgress;
						// Sends one message per 1024-byte read, so the listener may see the same
						// percent many times.
						myHandler.sendMessage(mymsg);
					}
					
					Message finishmsg = new Message();
					finishmsg.what = FINISHED;
					finishmsg.arg1 = id;
					// FINISHED leaves arg2 at zero, so listeners should not read progress from
					// this message.
					myHandler.sendMessage(finishmsg);
					
				} catch (Exception e) {
					e.printStackTrace();
					Message mymsg = new Message();
					mymsg.what = EXCEPTION;
					mymsg.arg1 = id;
					// Carries the last percent reached; the partial file stays on disk, and the
					// next call's Range header starts after it.
					mymsg.arg2 = procgress;
					myHandler.sendMessage(mymsg);
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (raf != null) {
						try {
							raf.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Releases the client's connections whether the download ended normally or
					// not.
					if (client != null) {
						client.getConnectionManager().shutdown();
					}
				}
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public class LocalBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

}
