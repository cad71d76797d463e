/*
 * Acts on its launch extras and shows nothing. The exit flag closes this activity and those below
 * it with the same affinity; otherwise it may send the task to the back, then finishes itself.
 */
package com.dorvivia.main;

import android.app.Activity;
import android.os.Bundle;

import com.dorvivia.util.Property;

/**
 * 程序退出与退到后台：system_exit结束整个程序，system_back把程序退到后台
 */
public class HomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra(Property.SYSTEM_EXIT, false)) {
			finishAffinity();
		} else {
			if (getIntent().getBooleanExtra(Property.SYSTEM_BACK, false)) {
				moveTaskToBack(true);
			}
			finish();
		}
	}
}
