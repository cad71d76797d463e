/*
 * Shows the about screen without a title bar and keeps references to its link, title and logo
 * image views.
 */
package com.dorvivia.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.dorvivia.main.R;

public class AboutActivity extends Activity {
	private ImageView link;
	private ImageView aboutTitle;
	private ImageView gl_logo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because Android refuses window feature requests once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		link=(ImageView)findViewById(R.id.link);
		aboutTitle=(ImageView)findViewById(R.id.aboutTitle);
		gl_logo=(ImageView)findViewById(R.id.gl_logo);
	}

}
