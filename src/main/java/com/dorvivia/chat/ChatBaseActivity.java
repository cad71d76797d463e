/*
 * Gives chat screens one main-thread Handler. Any thread may call sendMessage or sendEmptyMessage,
 * and each message later reaches the subclass's processMessage on the UI thread, in the order it
 * was queued.
 */
package com.dorvivia.chat;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 聊天相关界面的基类：其他线程发来的消息经主线程的Handler交给processMessage处理
 */
public abstract class ChatBaseActivity extends Activity {

	/**
	 * Tied to the main looper explicitly, so delivery never depends on which thread created it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			processMessage(msg);
		}
	};

	/** 在主线程处理sendMessage/sendEmptyMessage发来的消息 */
	public abstract void processMessage(Message msg);

	public void sendMessage(Message msg) {
		mHandler.sendMessage(msg);
	}

	public void sendEmptyMessage(int what) {
		mHandler.sendEmptyMessage(what);
	}

	/** 当前时间，消息的发送时间格式 */
	public static String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public void makeTextShort(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
