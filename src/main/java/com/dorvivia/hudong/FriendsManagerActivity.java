/*
 * Shows the friends-management screen: it sets the top-bar title and binds an expandable list to
 * AdapterStyle19.
 */
package com.dorvivia.hudong;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ExpandableListView;

import com.dorvivia.adapter.AdapterStyle19;
import com.dorvivia.main.MainTop;
import com.dorvivia.main.R;

public class FriendsManagerActivity extends Activity{
	private Context mContext;
	private ExpandableListView eLv_friends_list_show;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friends_list_management_page);
		Init_Ui();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Must run after setContentView, because it looks up the list view in the inflated layout, and
	 * after the top bar exists, because it changes the top-bar title image.
	 */
	public void Init_Ui() {
		mContext = this;
		MainTop.img_top_bar_title.setImageResource(R.drawable.title_friends_management_v2);
		eLv_friends_list_show = (ExpandableListView) this
				.findViewById(R.id.elv_friends_list_management);
		AdapterStyle19 friend_list_show = new AdapterStyle19(mContext,
				eLv_friends_list_show);
		eLv_friends_list_show.setAdapter(friend_list_show);
	}
}
