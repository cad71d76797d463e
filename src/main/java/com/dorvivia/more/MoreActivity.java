/*
 * Shows the More tab. onCreate sets up the shared top and bottom bars for tab index 4 and puts
 * this tab's title image in the top bar. It sends taps on the About and Feedback rows to onClick,
 * which starts the matching activity. The unread badge is filled from LoadActivity.noDealMsgNum at
 * start, and again on each refresh broadcast, through a receiver that lives from onCreate to
 * onDestroy.
 */
package com.dorvivia.more;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dorvivia.main.LoadActivity;
import com.dorvivia.main.MainBottom2;
import com.dorvivia.main.MainTop;
import com.dorvivia.main.R;
import com.dorvivia.util.Property;

/**
 * 更多（底部第五个标签）：关于、意见反馈
 */
public class MoreActivity extends Activity implements View.OnClickListener {

	/**
	 * Kept in a field so that the instance onCreate registers is the same one onDestroy
	 * unregisters.
	 */
	private BroadcastReceiver msgBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Property.ACTION_MSGREFRESH)) {
				MainTop.setMsgNum(MoreActivity.this, LoadActivity.noDealMsgNum);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more);
		MainBottom2.IniMainBottom(this, 4);
		MainTop.IniMainTop(this, LoadActivity.noDealMsgNum);
		MainTop.img_top_bar_title.setImageResource(R.drawable.title_more_v2);
		MainTop.registerReceiver(this, msgBroadcastReceiver);
		findViewById(R.id.more_about).setOnClickListener(this);
		findViewById(R.id.more_feedback).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate runs only once, so tab 4 is marked again here each time this screen comes back
		// to the front.
		MainBottom2.checked(this, 4);
	}

	@Override
	protected void onDestroy() {
		MainTop.unregisterReceiver(this, msgBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.more_feedback:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		}
	}
}
