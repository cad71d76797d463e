/*
 * Keeps a long-lived socket to Property.SOCKET_DEST for pushes and turns each one into a
 * notification with vibration and sound. onRead parses a line into a Control, stores the resulting
 * MessageModel in MyApplication and calls onMessageLog. onMessageLog reads the model back, picks
 * the activity to open from its notification type, posts the notification and clears the model.
 * registerForPush sends a registration command over the same socket.
 */
package com.dorvivia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Vibrator;

import com.google.gson.Gson;
import com.dorvivia.app.MyApplication;
import com.dorvivia.hudong.HuDongActivity;
import com.dorvivia.hudong.SystemMessageActivity;
import com.dorvivia.main.LoadActivity;
import com.dorvivia.main.MainActivity2;
import com.dorvivia.main.R;
import com.dorvivia.model.Control;
import com.dorvivia.model.MessageModel;
import com.dorvivia.util.Property;
import com.dorvivia.util.SocketClientLong;
import com.dorvivia.util.SocketListener;

import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * socket长连接服务  
 * <p>消息推送</p>
 *
 */
public class MessageService extends Service implements MessageLog,SocketListener
{
	private MyApplication mMyApplication = null;
	// Service绑定
	private MessageBinder mMessageBinder = new MessageBinder();
	/**
	 * Static and set in onCreate, so the static registerForPush and doWork use whichever client
	 * the last created service opened.
	 */
	private static SocketClientLong socketClientMsg;
	private  Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	private Notification messageNotification = null;
	private NotificationManager messageNotificationManager = null;
	@Override
	public IBinder onBind(Intent intent)
	{
		return mMessageBinder;
	}
	public class MessageBinder extends Binder
	{
		public MessageService getService()
		{
			return MessageService.this;
		}
	}
	public void setMyApplication(MyApplication myApplication)
	{
		if (myApplication != null)
		{
			mMyApplication = myApplication;
		}
	}
	public static void registerForPush(int id){
		// A zero id sends nothing; otherwise a Control with opt type 67 carrying the id is written
		// to the push socket.
		if (id!= 0)
		{
			Control control = new Control();
			control.setUserId(id);
			control.setOptType(67);
			doWork(control);
	   }		
	}
	@Override
	public void onCreate()
	{
		super.onCreate();
		// 绑定之前就可能收到推送
		setMyApplication((MyApplication) getApplication());
		messageNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		socketClientMsg = new SocketClientLong();
		socketClientMsg.setHostIP(Property.SOCKET_DEST);
		socketClientMsg.setSocketListener(this);
		socketClientMsg.doWork();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Ends the whole process once the service is torn down, which also stops the socket
		// client.
		System.exit(0);
	}

	/**
	 * Synchronized so two calls cannot interleave reading and clearing the shared MessageModel; it
	 * does nothing when no model is pending.
	 */
	@Override
	public synchronized void onMessageLog(int type)
	{
		if (mMyApplication != null)
		{
			MessageModel messageModel = mMyApplication.getMessageModel();
			if (messageModel != null)
			{
				if(messageModel.getNotificatioType()==0){
					messageIntent = new Intent(this,SystemMessageActivity.class);
					LoadActivity.FriendsType=1;
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					// The pattern starts with an off time: wait 100 ms, vibrate 10 ms, pause 10
					// ms, vibrate 100 ms; repeat index -1 plays it once.
					vibrator.vibrate(new long[] { 100, 10, 10, 100 }, -1);
				}else if(messageModel.getNotificatioType()==2){
					// Interaction pushes are shown only while LoadActivity reports the app in the
					// background; otherwise it returns before clearing, so the model stays stored.
					if(!LoadActivity.isBackground) return;
					messageIntent = new Intent(this,HuDongActivity.class);
					LoadActivity.FriendsType=0;
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(new long[] { 100, 10, 10, 100 }, -1);
				}else if(messageModel.getNotificatioType()==1){
					//公告信息
					System.out.println("公告信息");
					messageIntent = new Intent(this,MainActivity2.class);
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(new long[] { 100, 10, 10, 100 }, -1);
				}
				messageNotification = new Notification();
				messageNotification.icon = R.drawable.ic_launcher_0;
				messageNotification.tickerText = messageModel.getContent();
				messagePendingIntent = PendingIntent.getActivity(this, 0, messageIntent, 0);
				messageNotification.setLatestEventInfo(this, messageModel.getTitle(),
						messageModel.getContent(), messagePendingIntent);
				// Auto-cancel removes the notification when tapped; id 0 means each push replaces
				// the previous one.
				messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				messageNotification.defaults = Notification.DEFAULT_SOUND;
				messageNotificationManager.notify(0, messageNotification);
				mMyApplication.setMessageModel(null);
			}
		}
	}
	@Override
	public void onRead(String strRead)
	{
		System.out.println("消息推送："+strRead);
		try {
			JSONObject object=new JSONObject(strRead);
			 // A msg that is JSON null, read back as the text "null", is skipped; text without a
			 // msg field only logs here and falls through to Gson.
			 if(object.getString("msg").equals("null")) return;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try
		{
			Gson gson = new Gson();
			Control control = gson.fromJson(strRead, Control.class);
			int sendId= control.getMsg().getUserId();
			int receiveId=control.getMsg().getFriId();
			String msg = control.getMsg().getContent();
			String time = control.getMsg().getSendTime();
			MessageModel info = new MessageModel(sendId, receiveId, msg, time);
			info.setTitle(control.getMsg().getTitle());
			info.setNotificatioType(control.getMsg().getNotificatioType());
			if(info.getNotificatioType()==2){//新的互动消息
				info.setContent("你有新的消息");
			}
			mMyApplication.setMessageModel(info);
			onMessageLog(0);
		}
		catch (Exception e)
		{
			// Any parse failure closes the push socket; the next doWork reopens it.
			socketClientMsg.close();
			e.printStackTrace();
		}
	}

	@Override
	public void onWrite(Socket socketClient, String strRead)
	{
	}
	private static void doWork(Control control){
		Gson gson = new Gson();
		String strSend = gson.toJson(control);
		try 
		{
			if(socketClientMsg.isClosed()){
				socketClientMsg.doWork();
			}
			// Each command is one JSON line ending in CRLF, written after the socket is reopened
			// if it was closed.
			socketClientMsg.write((strSend+"\r\n"));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
