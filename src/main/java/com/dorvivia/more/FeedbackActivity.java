/*
 * Lets the signed-in user send a free-text feedback message and reports the outcome as a toast.
 * Tapping send encodes the text and builds a submitBug URL from the user id and the encoded
 * content. It then hands that URL to AsyncRequestDataHttp, and the reply's JSON result field picks
 * the toast.
 */
package com.dorvivia.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.dorvivia.app.MyApplication;
import com.dorvivia.main.R;
import com.dorvivia.util.AsyncRequestDataHttp;
import com.dorvivia.util.DialogHelper;
import com.dorvivia.util.Property;

import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {
	private Button sendBtn;
	private EditText etTxt;
	private AsyncRequestDataHttp mAsyncRequestDataHttp;
	private MyApplication mMyApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		initMain();
	}

	private void initMain() {
		// The application context is cast to MyApplication, which supplies both the user id and
		// the shared HttpClient for the request.
		mMyApplication = (MyApplication) getApplicationContext();
		mAsyncRequestDataHttp = new AsyncRequestDataHttp();
		etTxt = (EditText) findViewById(R.id.feedback_content);
		sendBtn = (Button) findViewById(R.id.feedback_submit);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String textStr = etTxt.getText().toString();
				// Encoded twice (see URLEncode), so a space becomes "+" and then "%2B" before it
				// reaches the query string.
				String msgStr = URLEncode(textStr, "utf-8");
				String url = Property.URL_DOMAIN + Property.URL_PORT + Property.URL_USER + "user!"
						+ "submitBug" + ".action?userId=" + mMyApplication.getUserEntity().getUserId() + "&content=" + msgStr;
				System.out.println("上传建议："+url);
				loadData(mMyApplication.getHttpClient(), url, new AsyncRequestDataHttp.FinishCallback() {
					@Override
					public void onFinish(String strRead, String strSend) {

					}

					@Override
					public void onFinish(String strRead) {
						System.out.println("strRead-->" + strRead);
						try {
							JSONObject entity = new JSONObject(strRead);
							// Only a result of 0 counts as success; other values show the failure
							// toast, while an unparsable reply or missing key is swallowed below
							// with no message.
							if (entity.getInt("result") == 0) {
								DialogHelper.getToast(FeedbackActivity.this, "发送信息成功").show();
							}else{
								DialogHelper.getToast(FeedbackActivity.this, "发送信息失败").show();
							}

						} catch (Exception e) {
						}
					}

				});
			}
		});
	}

	/**
	 * Calls the doWork overload that takes no post parameter list.
	 */
	private void loadData(HttpClient httpClient, String url, AsyncRequestDataHttp.FinishCallback finishCallback) {
		mAsyncRequestDataHttp.doWork(httpClient, url, finishCallback);
	}

	/**
	 * Applies URLEncoder twice with the same charset, e.g. "a b%" becomes "a+b%25" and then
	 * "a%2Bb%2525"; returns null if encoding throws.
	 */
	private String URLEncode(String str, String encode) {
		String temp = null;
		try {
			temp = URLEncoder.encode(URLEncoder.encode(str, encode), encode);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return temp;
	}
}
