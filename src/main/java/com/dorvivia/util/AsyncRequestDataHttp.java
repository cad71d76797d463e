package com.dorvivia.util;

import android.os.Handler;
import android.os.Message;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;

import java.util.List;

/**
 * 异步http请求
 * 
 * 
 */
public class AsyncRequestDataHttp {
	public AsyncRequestDataHttp() {
	}

	/**
	 * 执行请求的过程
	 * 
	 * @param aFinishCallback
	 *            请求完成后的回调
	 * 
	 */
	public void doWork(final HttpClient aHttpClient, final String aUrl, final FinishCallback aFinishCallback) {
		doWork(aHttpClient, aUrl, (List<NameValuePair>) null, aFinishCallback);
	}

	/** As above; non-null aPostParameters go as the form of a POST, so a password stays out of the address. */
	public void doWork(final HttpClient aHttpClient, final String aUrl, final List<NameValuePair> aPostParameters, final FinishCallback aFinishCallback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				String result = (String) message.obj;
				// This is false only for a null callback, so a null callback is skipped.
				if (aFinishCallback instanceof FinishCallback) {
					aFinishCallback.onFinish(result);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				String strRead = null;
				try {
					// 读取内容
					strRead = aPostParameters == null ? HttpHelper.GetForString(aHttpClient, aUrl) : HttpHelper.PostForString(aHttpClient, aUrl, aPostParameters);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sent from finally, so the callback fires even after an exception, with
					// null as its result.
					Message message = handler.obtainMessage(0, strRead);
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * 执行请求的过程
	 * 
	 * @param aFinishCallback
	 *            请求完成后的回调
	 * 
	 */
	public void doWork(final HttpClient aHttpClient, final String aUrl, final String aTag, final FinishCallback aFinishCallback) {
		doWork(aHttpClient, aUrl, null, aTag, aFinishCallback);
	}

	/** As above; non-null aPostParameters go as the form of a POST, so a password stays out of the address. */
	public void doWork(final HttpClient aHttpClient, final String aUrl, final List<NameValuePair> aPostParameters, final String aTag, final FinishCallback aFinishCallback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				String result = (String) message.obj;
				if (aFinishCallback instanceof FinishCallback) {
					aFinishCallback.onFinish(result, aTag);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				String strRead = null;
				try {
					// 读取内容
					strRead = aPostParameters == null ? HttpHelper.GetForString(aHttpClient, aUrl) : HttpHelper.PostForString(aHttpClient, aUrl, aPostParameters);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Message message = handler.obtainMessage(0, strRead);
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Both methods must be implemented. The untagged doWork calls onFinish(read), and the tagged
	 * one calls onFinish(read, aTag).
	 */
	public interface FinishCallback {
		public void onFinish(String read);

		public void onFinish(String read, String aTag);
	}
}
