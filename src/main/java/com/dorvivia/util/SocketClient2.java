/*
 * One-shot text client: doWork connects, writes mStrSend as plain text, then a new thread reads
 * reply lines, closes the socket and passes the joined text to the listener's onRead. Unlike the
 * framed client it keeps no static status flags; failures are only printed. Host, port, message
 * and listener must be set before doWork.
 */
package com.dorvivia.util;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class SocketClient2 {

    private String mDstIP; //IP地址

    private int mPort = 9090;

    private InputStream mInputStream;		//输入流
    private OutputStream mOutputStream;		//输出流

    private Socket mSocketClient;			//客户端socket

    private Thread mInternalThread;			//内部线程

    private SocketListener mSocketListener; //Socket监听

    private String mStrSend;				//发送指令
    private String mStrRead;				//回应指令

    public void setStrSend(String strSend) {
        this.mStrSend = strSend;
    }

    /**
     * 设置端口号
     *
     * @param port
     */
    public void setPort(int port) {
        this.mPort = port;
    }

    /**
     * 设置服务器IP地址
     *
     * @param dstIP
     */
    public void setHostIP(String dstIP) {
        System.out.println("dstIP-->"+dstIP);
        this.mDstIP = dstIP;
    }

    /**
     * 设置监听
     *
     * @param socketListener
     */
    public void setSocketListener(SocketListener socketListener) {
        this.mSocketListener = socketListener;
    }

    /**
     * 执行socket客户端连接动作
     */
    public void doWork() {
        try {
            System.out.println("ip"+mDstIP+" "+mPort);
            // This constructor connects at once with no timeout of its own, blocking the caller;
            // any failure jumps to the catch and no reader starts.
            mSocketClient = new Socket(mDstIP, mPort);
            mInputStream = mSocketClient.getInputStream();
            mOutputStream = mSocketClient.getOutputStream();

            write();

            System.out.println("SocketClient->doWork");
            Runnable run = new Runnable() {
                public void run() {

                    try {
                        read();
                    } catch (Exception ex) {
                        System.out.println(ex.getMessage());
                    } finally {
                        try {
                            exit();
                        } catch (IOException e) {
                            e.printStackTrace();
                            System.out.println("超时1");
                        }

                        // Runs after exit has closed the socket, so the listener gets only the
                        // text and cannot reply on this connection.
                        if (mSocketListener instanceof SocketListener) {
                            mSocketListener.onRead(mStrRead);
                        }
                    }


                }
            };
            mInternalThread = new Thread(run);
            mInternalThread.start();
        } catch (Exception ex) {
            System.out.println("超时2");
            ex.printStackTrace();
        }
    }

    private void write() throws Exception {

        // No charset is given, so the platform default encodes the text, and no line end is added;
        // the peer receives exactly mStrSend.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(mOutputStream));
        System.out.println("SocketClient->send str = " + mStrSend);
        writer.write(mStrSend);
        writer.flush();
    }

    private void read() throws Exception {
        System.out.println("SocketClient->read start");
        StringBuffer sb = new StringBuffer("");
        LineNumberReader reader = new LineNumberReader(new InputStreamReader(mInputStream));
        String line = null;
        // Stops at end of stream or at the first empty line: a reply "a\nb\n\nc" yields "a\nb\n",
        // and the text after the empty line is left unread.
        while ((line = reader.readLine()) != null) {
            if (line == null || "".equals(line)){
                System.out.println("没有数据");
                break;
            }
            sb.append(line + "\n");
            System.out.println(sb.toString());
            System.out.println("循环当中Client...");

        }
        System.out.println("SocketClient->read end = "+ sb.toString());
		// Assigned only after the loop; if readLine throws, mStrRead keeps its earlier value, null
		// on first use, and that is what onRead receives.
		mStrRead = sb.toString();
		System.out.println("SocketClient->read end = "+ sb.toString());
		System.out.println("SocketClient->read end = "+ mStrRead);
    }

    private void exit() throws IOException {
        if (null != mSocketClient) {
            System.out.println("SocketClient->exit");
            mSocketClient.close();
        }
    }

}
