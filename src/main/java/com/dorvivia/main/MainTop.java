/*
 * Helpers that manage the top bar shared by the main screens, keeping its views in static fields.
 * IniMainTop must run first: it binds the bar's views, creates the click SoundPool, and stores the
 * MyApplication that setMsgNum reads. setMsgNum then shows or hides the unread-message button and
 * plays the click sound when the count is positive. registerReceiver and unregisterReceiver pair a
 * caller's receiver with the message-refresh and sign-state actions.
 */
package com.dorvivia.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivia.app.MyApplication;
import com.dorvivia.hudong.HuDongActivity;
import com.dorvivia.util.Property;

public class MainTop {
	/**
	 * Static fields hold the views of whichever activity last called IniMainTop.
	 */
	public static TextView txtMsg;
	public static ImageButton onMsg;
	public static ImageView img_top_bar_title;
	public static ImageButton ibtn_top_bar_left;
	public static ImageButton ibtn_top_bar_right;

	public static SoundPool soundPool;
    public static int clickSound;
    
    private static MyApplication mTopMyApplication;
	
	/**
	 * The message button and count are hidden when numMsg is 0 or negative. Each call creates a
	 * new SoundPool and loads the click sound again.
	 */
	public static void IniMainTop(final Activity activity, int numMsg) {
		mTopMyApplication = (MyApplication)activity.getApplicationContext();
		
		onMsg = (ImageButton) activity.findViewById(R.id.gotoFriendsList);
		txtMsg = (TextView) activity.findViewById(R.id.msgnum2);
		img_top_bar_title = (ImageView)activity.findViewById(R.id.img_top_bar_title);
		img_top_bar_title.setImageResource(R.drawable.home_title);
		ibtn_top_bar_left = (ImageButton)activity.findViewById(R.id.btn_top_bar_left);
		ibtn_top_bar_right = (ImageButton)activity.findViewById(R.id.btn_top_bar_right);
		
    	// Allows up to 10 simultaneous streams on the system audio stream.
    	soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
        clickSound = soundPool.load(activity, R.raw.click, 1);
        
		onMsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity.getApplicationContext(), HuDongActivity.class);
				activity.startActivity(intent);
			}
		});
		if (numMsg <= 0) {
			onMsg.setVisibility(View.GONE);
			txtMsg.setVisibility(View.GONE);
		} else {
			onMsg.setVisibility(View.VISIBLE);
			txtMsg.setVisibility(View.VISIBLE);
			txtMsg.setText(""+numMsg);
		}
    }
	
	/**
	 * Looks the views up again in the given activity instead of using the static fields, so it
	 * updates that activity's bar.
	 */
	public static void setMsgNum(Activity activity, int numMsg) {
		ImageButton onMsg = (ImageButton) activity.findViewById(R.id.gotoFriendsList);
		TextView txtMsg = (TextView) activity.findViewById(R.id.msgnum2);

		if (numMsg <= 0) {
			onMsg.setVisibility(View.GONE);
			txtMsg.setVisibility(View.GONE);
		} else {
			// Plays at volume 0.3 in both channels, once, at normal rate, but only when
			// MyApplication's sound setting is on. It throws if IniMainTop never ran, since
			// mTopMyApplication and soundPool are set only there.
			if(mTopMyApplication.getPlaySound())
				soundPool.play(clickSound, 0.3f, 0.3f, 0, 0, 1f);
			onMsg.setVisibility(View.VISIBLE);
			txtMsg.setVisibility(View.VISIBLE);
			txtMsg.setText(""+numMsg);
		}
	}
	
	/**
	 * The same receiver must later be passed to unregisterReceiver on the same context.
	 */
	public static void registerReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        IntentFilter filter=new IntentFilter();
        filter.addAction(Property.ACTION_MSGREFRESH);
        filter.addAction(Property.ACTION_SIGNSTATE_UPDATE);
        context.registerReceiver(broadcastReceiver, filter);
	}
	
	public static void unregisterReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        context.unregisterReceiver(broadcastReceiver);
	}
}
