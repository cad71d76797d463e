/*
 * Wires the five children of the shared mainbottom RadioGroup to navigation between the main
 * screens. Each listener skips navigation when the host activity already is the target. The
 * children are addressed by index 0 to 4, so the layout's button order must match. Except for
 * HuDongActivity, leaving clears ChatActivity.target's list first when a chat target exists.
 */
package com.dorvivia.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorvivia.chat.ChatActivity;
import com.dorvivia.game.GameDownActivity;
import com.dorvivia.hudong.HuDongActivity;
import com.dorvivia.more.MoreActivity;
import com.dorvivia.user.UserActivity2;

public class MainBottom2 {
	
	/**
	 * intChild picks the tab shown as checked and must be 0 to 4. A missing mainbottom view or
	 * index fails with an exception.
	 */
	public static void IniMainBottom(final Activity activity, int intChild) {
		
		RadioGroup mRadioGroup = (RadioGroup)activity.findViewById(R.id.mainbottom);
		RadioButton mRadioButton = (RadioButton)mRadioGroup.getChildAt(intChild);
		mRadioButton.setChecked(true);
		
		((RadioButton)mRadioGroup.getChildAt(0)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the home tab adds FLAG_ACTIVITY_CLEAR_TOP, which pops activities stacked
				// above an existing MainActivity2 instead of stacking another.
				if ( !(activity instanceof MainActivity2) ){
					if(ChatActivity.target != null)
						ChatActivity.target.cleanList();
					Intent intent = new Intent();
					intent.setClass(activity.getApplicationContext(), MainActivity2.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
				}
			}
		});
		
		((RadioButton)mRadioGroup.getChildAt(1)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ( !(activity instanceof HuDongActivity) ){
					Intent intent = new Intent(activity.getApplicationContext(), HuDongActivity.class);
					activity.startActivity(intent);
				}
			}
		});
		
		((RadioButton)mRadioGroup.getChildAt(2)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ( !(activity instanceof GameDownActivity) ){
					if(ChatActivity.target != null)
					ChatActivity.target.cleanList();
					Intent intent = new Intent(activity.getApplicationContext(), GameDownActivity.class);
					activity.startActivity(intent);
				}
			}
		});
		
		((RadioButton)mRadioGroup.getChildAt(3)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the other tabs, this clears the chat list even when the user is already
				// on UserActivity2.
				if(ChatActivity.target != null)
					ChatActivity.target.cleanList();
				if ( !(activity instanceof UserActivity2) ){
					Intent intent = new Intent(activity.getApplicationContext(), UserActivity2.class);
					activity.startActivity(intent);
				}
			}
		});
		
		((RadioButton)mRadioGroup.getChildAt(4)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ( !(activity instanceof MoreActivity) ){
					if(ChatActivity.target != null)
					ChatActivity.target.cleanList();
					Intent intent = new Intent(activity.getApplicationContext(), MoreActivity.class);
					activity.startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Only moves the checked mark and binds no listeners, so IniMainBottom must have run for the
	 * tabs to navigate.
	 */
	public static void checked(Activity activity, int intChild) {
		RadioGroup mRadioGroup = (RadioGroup)activity.findViewById(R.id.mainbottom);
		RadioButton mRadioButton = (RadioButton)mRadioGroup.getChildAt(intChild);
		mRadioButton.setChecked(true);
	}
	
	/**
	 * GONE also frees the bar's layout space.
	 */
	public static void hidden(Activity activity) {
		RadioGroup mRadioGroup = (RadioGroup)activity.findViewById(R.id.mainbottom);
		mRadioGroup.setVisibility(RadioGroup.GONE);
	}
}
