/*
 * Downloads an APK named after the titleId extra into a folder on external storage, and reports
 * progress and outcome in one status-bar notification. onStartCommand resolves the target file,
 * posts a 0% notification and starts an UpdateRunnable thread. That thread calls
 * downloadUpdateFile, then posts a single Message to updateHandler. The handler turns the
 * notification into an install prompt plus a broadcast, or into a failure notice, and then stops
 * the service.
 */
package com.dorvivia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dorvivia.main.MainActivity2;
import com.dorvivia.main.R;
import com.dorvivia.util.Property;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadService extends Service
{
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	private String titleId = "";
	private String url = "";
	/**
	 * updateDir and updateFile stay null when external storage isn't mounted, and updateFile is
	 * reset to null when it resolves outside updateDir; the download thread then throws on them
	 * and ends up on the failure path.
	 */
	private File updateDir = null;
	private File updateFile = null;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		cleanUpdateFile();
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		titleId = intent.getStringExtra("titleId");
		url = intent.getStringExtra("url");
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			updateDir = new File(Environment.getExternalStorageDirectory(),"/GuruDownlaod");
			updateFile = new File(updateDir.getPath(), titleId + ".apk");
			if (!isInsideDir(updateDir, updateFile))
			{
				updateFile = null;
			}
		}
		// 创建通知
		updateNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		// 设置下载过程中，点击通知栏，回到主界面
		updateIntent = new Intent(this, MainActivity2.class);
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		// 设置通知栏显示内容
		updateNotification.icon = R.drawable.ic_launcher_0;
		updateNotification.tickerText = "下载";
		updateNotification.setLatestEventInfo(this, "咕噜", "0%", updatePendingIntent);
		// 发出通知
		updateNotificationManager.notify(0, updateNotification);

		// 开启一个新的线程下载，如果使用Service同步下载，会导致ANR问题，Service本身也会阻塞
		new Thread(new UpdateRunnable()).start();// 这个是下载的重点，是下载的过程
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Compares canonical paths, which resolve relative segments and links, against the directory
	 * path plus a trailing separator, so a sibling folder whose name merely begins with the same
	 * text does not count as inside; if a path can't be resolved the answer is false.
	 */
	private static boolean isInsideDir(File dir, File file)
	{
		try
		{
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * One instance per start: the Message is taken from updateHandler when the runnable is built,
	 * and run() sends it at most once.
	 */
	class UpdateRunnable implements Runnable
	{
		Message message = updateHandler.obtainMessage();

		public void run()
		{
			message.what = DOWNLOAD_COMPLETE;
			try
			{
				if (!updateDir.exists())
				{
					updateDir.mkdirs();
				}
				if (!updateFile.exists())
				{
					updateFile.createNewFile();
				}
				long downloadSize = downloadUpdateFile(url, updateFile);
				// Only a positive byte count is reported as success.
				if (downloadSize > 0)
				{
					// 下载成功
					updateHandler.sendMessage(message);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				// Any exception, including one from a null updateFile or a failed connection,
				// becomes a failure notice.
				message.what = DOWNLOAD_FAIL;
				// 下载失败
				updateHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Built while the service object is constructed on the main thread, so handleMessage runs on
	 * that looper even though messages come from the download thread.
	 */
	private Handler updateHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case DOWNLOAD_COMPLETE:
					// 点击安装
					Uri uri = Uri.fromFile(updateFile);
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
					// Replaces the pending intent, so tapping the finished notification opens the
					// installer view for the saved APK.
					updatePendingIntent = PendingIntent.getActivity(FileDownloadService.this, 0, installIntent, 0);
	
					updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
					updateNotification.setLatestEventInfo(FileDownloadService.this, "咕噜", "下载完成,点击安装", updatePendingIntent);
					updateNotificationManager.notify(0, updateNotification);
					Intent intentC = new Intent();
					intentC.setAction(Property.ACTION_FILEDOWN_COMPLETE);
					intentC.putExtra("filepath", updateFile.getAbsolutePath());
					sendBroadcast(intentC);
					break;
				case DOWNLOAD_FAIL:
					// 下载失败
					updateNotification.setLatestEventInfo(FileDownloadService.this, "咕噜", "下载失败", updatePendingIntent);
					updateNotificationManager.notify(0, updateNotification);
					break;
				default:
					break;
			}
			stopSelf();
		}
	};

	/**
	 * Streams the response body into saveFile, overwriting it, in 4096-byte reads, and returns the
	 * number of bytes written; errors propagate to UpdateRunnable after the finally block releases
	 * the connection and streams.
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception
	{
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try
		{
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0)
			{
				httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			updateTotalSize = httpConnection.getContentLength();
			// A 404 is only logged; getInputStream then throws for the error status, so the
			// download ends as a failure.
			if (httpConnection.getResponseCode() == 404)
			{
				System.out.println("404出错");
			}
			is = httpConnection.getInputStream();
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0)
			{
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// Throttles updates to roughly every ten percent: the first read always updates
				// and sets downloadCount to 10, and later reads need percent minus 10 above
				// downloadCount. For a 1,000,000-byte file this shows 0% after 4096 bytes, then
				// 21%, then 31%.
				if ((downloadCount == 0) || (int) (totalSize * 100 / updateTotalSize) - 10 > downloadCount)
				{
					downloadCount += 10;
					updateNotification.setLatestEventInfo(FileDownloadService.this, "正在下载", (int) (totalSize * 100 / updateTotalSize) + "%",
							updatePendingIntent);
					// 将notification实例 通过notify函数将notification显示在status bar上
					updateNotificationManager.notify(0, updateNotification);
				}
			}
		}
		finally
		{
			if (httpConnection != null)
			{
				httpConnection.disconnect();
			}
			if (is != null)
			{
				is.close();
			}
			if (fos != null)
			{
				fos.close();
			}
		}
		return totalSize;
	}
	/**
	 * 删除已下载的文件
	 */
	public void cleanUpdateFile()
	{
		File updateFile = new File("/GuruDownlaod", titleId + ".apk");
		if (updateFile.exists())
		{
			updateFile.delete();
		}
	}

}
