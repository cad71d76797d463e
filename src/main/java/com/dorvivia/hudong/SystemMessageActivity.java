/*
 * Shows system messages in an expandable list: Init_Ui finds the list and GetSystemMsg starts a
 * worker thread whose only job is to post a message, after which mUpdateHandler on the main thread
 * attaches an AdapterStyle18 and expands the first group.
 */
package com.dorvivia.hudong;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ExpandableListView;

import com.dorvivia.adapter.AdapterStyle18;
import com.dorvivia.main.R;

public class SystemMessageActivity extends Activity 
{

	private Context mContext;
	private ExpandableListView elv_system_message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_message_page);
		
		Init_Ui();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
	}
	
	 public void Init_Ui()
	 {
		 mContext=this;
		 elv_system_message= (ExpandableListView) this.findViewById(R.id.elv_system_message);
		 GetSystemMsg();
	 }
	 
	 public void GetSystemMsg()
	 {
		 Runnable runnable= new Runnable() 
		 {
			 @Override
			  public void run()
			 {
			  	 mUpdateHandler.sendEmptyMessage(0);  
			 }
		};
	     new Thread(runnable).start();
	 }
	 
	 /**
	  * Builds a new adapter on every message, so each GetSystemMsg call replaces the list's
	  * contents; expandGroup(0) runs only after the adapter is set.
	  */
	 private Handler mUpdateHandler = new Handler()
	 {
		@Override
		public void handleMessage(Message msg) 
		{
			AdapterStyle18 adpterStyle18  = new AdapterStyle18( mContext,elv_system_message );
			elv_system_message.setAdapter(  adpterStyle18 );
			elv_system_message.expandGroup(0);

		}
	 };

}
