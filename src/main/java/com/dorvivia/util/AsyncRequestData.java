/*
 * Sends a request string over a new TCP socket to mDstIP:mPort on a background thread and reads
 * the reply line by line. The reply reaches FinishCallback on the calling thread through a
 * Handler. Set the host before calling doWork. read is synchronized, so requests on one instance
 * run one at a time over the shared socket fields.
 */
package com.dorvivia.util;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;

/**
 * 异步socket请求
 * 
 * 
 */
public class AsyncRequestData {
	private Thread mInternalThread;
	private OutputStream mOutputStream;
	private InputStream mInputStream;
	private Socket mSocketClient;
	/**
	 * Used unless setPort is called first.
	 */
	private int mPort = 9090;
	private String mDstIP;

	public AsyncRequestData() {
	}

	public void setPort(int pPort) {
		mPort = pPort;
	}

	public void setHostIP(String pDstIP) {
		mDstIP = pDstIP;
	}

	/**
	 * 执行请求的过程
	 * 
	 * @param strRequest
	 *            Content为请求的字符串内容
	 * 
	 */
	public void doWork(final String strRequest, final FinishCallback finishCallback) {
		// Needs a Looper on the calling thread; onFinish runs there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				String result = (String) message.obj;
				finishCallback.onFinish(result, strRequest);
			}
		};
		Runnable run = new Runnable() {
			public void run() {
				String strResult = read(strRequest);
				Message message = handler.obtainMessage(0, strResult);
				handler.sendMessage(message);
			}
		};
		// Each call starts a new thread. This field keeps only the latest thread; read() serves one
		// request at a time, so each request closes its own socket.
		mInternalThread = new Thread(run);
		mInternalThread.start();
	}

	/**
	 * 读取服务端数据
	 * 
	 * @param strRequest
	 *            Content为请求的字符串内容
	 * 
	 */
	public synchronized String read(String strRequest) {
		try {
			BufferedWriter bw;
			// Each request opens its own socket, and exit() in the finally block closes it.
			mSocketClient = new Socket(mDstIP, mPort);
			// 发送请求
			mInputStream = mSocketClient.getInputStream();
			mOutputStream = mSocketClient.getOutputStream();
			bw = new BufferedWriter(new OutputStreamWriter(mOutputStream));
			bw.write(strRequest);
			bw.flush();
			// 接收请求
			StringBuffer strBuffer = new StringBuffer("");
			LineNumberReader lnbr = new LineNumberReader(new InputStreamReader(mInputStream));
			String strLine;
			// Stops at end of stream or at the first empty line. For example, the reply
			// "a\nb\n\nc" yields "a\nb\n".
			while (true) {
				strLine = lnbr.readLine();
				if (strLine == null) {
					break;
				} else if (strLine != null && !"".equals(strLine)) {
					strBuffer.append(strLine + "\n");
					System.out.println(strBuffer.toString());
				} else {
					System.out.println("没有数据");
					break;
				}
			}
			return strBuffer.toString();
		} catch (Exception e) {
			// Any error yields "", which the callback cannot tell apart from an empty reply.
			return "";
		} finally {
			exit();
		}
	}

	private void exit() {
		try {
			if (mSocketClient != null)
				mSocketClient.close();
		} catch (Exception e) {
		}
	}

	public interface FinishCallback {
		public void onFinish(String read, String request);
	}
}
