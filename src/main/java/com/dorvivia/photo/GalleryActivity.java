/*
 * Shows a full-screen gallery of photos whose URLs and ids come from PicShowActivity's static
 * lists, opening at the position given in the intent. The heart button praises the selected photo
 * by sending its id and the stored password to praisePhoto. A success reply goes through a Handler
 * that marks the button as praised and raises the shown count.
 */
package com.dorvivia.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivia.app.MyApplication;
import com.dorvivia.main.R;
import com.dorvivia.util.AsyncRequestDataHttp;
import com.dorvivia.util.HttpHelper;
import com.dorvivia.util.Property;
import com.dorvivia.util.UserDataHelper;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.json.JSONObject;

public class GalleryActivity extends Activity {

	ImageAdapter imageAdapter;
	int i_position = 0;
	/**
	 * Static and written both by ImageAdapter.getView and by the heart click handler; the click
	 * handler re-reads it right before praising, so the adapter's writes never decide which photo
	 * is praised.
	 */
	public static int i_photoId = 0;
	int i_sideId = 0;
	long l_heartNums = 0;
	boolean b_isPraised;
	ImageButton heartBtn;
	TextView heartNumsView;
	private MyApplication mMyApplication;
	private Map<String, String> mMap;
	private AsyncRequestDataHttp mAsyncRequestDataHttp;
	private int oldPhotoId = 0;
	/**
	 * Created while the activity is constructed on the main thread, so messages sent from the
	 * request callback run these view updates there.
	 */
	private Handler mUpdateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			heartBtn.setBackgroundResource(R.drawable.select_heart_2);
			heartBtn.setClickable(false);
			// The count comes from the intent's "nums" extra, so 5 is shown as 6; disabling the
			// button stops a second increment.
			long nums = l_heartNums+1;
			heartNumsView.setText(nums+"");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photogallery2);
		Intent intent = getIntent();
		// Missing extras fall back to 0 or false, giving a photo id of 0 and an unpraised heart.
		i_position = intent.getIntExtra("position", 0);
		i_photoId = intent.getIntExtra("photoid", 0);
		i_sideId = intent.getIntExtra("sideid", 0);
		typeId = intent.getIntExtra("type", 0);
		l_heartNums = intent.getLongExtra("nums", 0);
		b_isPraised = intent.getBooleanExtra("ispraise", false);
		oldPhotoId = i_photoId;
		iniMain();
	}

	private void iniMain() {
		mMyApplication = (MyApplication) getApplicationContext();
		mMap = UserDataHelper.readUserData(this);
		mAsyncRequestDataHttp = new AsyncRequestDataHttp();

		final GalleryExt picImg = (GalleryExt) findViewById(R.id.picview);
		imageAdapter = new ImageAdapter(this);
		// Copied from PicShowActivity at creation, so that list must already be filled and line up
		// index for index with ImgPicIdNums.
		imageAdapter.getDataSet().addAll(PicShowActivity.ImgUrlNums);
		picImg.setAdapter(imageAdapter);
		picImg.setSelection(i_position);// 设置默认选择项

		heartBtn = (ImageButton) findViewById(R.id.ibtn_refresh);
		if (b_isPraised) {
			heartBtn.setBackgroundResource(R.drawable.select_heart_2);
			heartBtn.setClickable(false);
		} else {
			heartBtn.setBackgroundResource(R.drawable.select_heart_1);
			heartBtn.setClickable(true);
		}
		heartNumsView = (TextView) findViewById(R.id.txt1);
		heartNumsView.setText(l_heartNums+"");

		heartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the currently selected gallery position rather than the intent's photo id,
				// so the praise follows the user's swipes.
				i_photoId = PicShowActivity.ImgPicIdNums.get(picImg.getSelectedItemPosition());
				praisePhoto(0);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back finishes the activity and reports the key as handled; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	int typeId = 0;

	private void praisePhoto(int type) {
				oldPhotoId = i_photoId;
				String url = Property.URL_DOMAIN + Property.URL_PORT + Property.URL_USER + "album!"
						+ "praisePhoto" + ".action?userId=" + mMyApplication.getUserEntity().getUserId() + "&photoId="
						+ i_photoId;
				// User id and photo id travel in the query string, while the password read from
				// UserDataHelper goes as the "passwd" post parameter.
				loadData(mMyApplication.getHttpClient(), url,
						HttpHelper.GetPostParameters(null, "passwd", mMap.get("key_user_pwd")), new AsyncRequestDataHttp.FinishCallback() {
					@Override
					public void onFinish(String strRead, String strSend) {

					}

					@Override
					public void onFinish(String strRead) {
						try {
							JSONObject entity = new JSONObject(strRead);
							// A result of 0 triggers the handler update; other values show a
							// network error toast, and an unparsable reply is only logged.
							if (entity.getInt("result") == 0) {
								mUpdateHandler.sendEmptyMessage(0);
							} else {
								Toast.makeText(GalleryActivity.this, "网络连接错误,请检查网络环境", Toast.LENGTH_SHORT).show();
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void loadData(HttpClient httpClient, String url, List<NameValuePair> postParameters, AsyncRequestDataHttp.FinishCallback finishCallback) {
		mAsyncRequestDataHttp.doWork(httpClient, url, postParameters, finishCallback);
	}
}
