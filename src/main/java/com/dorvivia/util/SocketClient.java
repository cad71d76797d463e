/*
 * One-shot request and reply client: doWork connects, sends mStrSend once in DataOutputStream's
 * length-prefixed UTF format, then starts a thread that reads one reply in the same format, closes
 * the socket and passes the reply to the listener's onRead. Host, port, message and listener must
 * be set before doWork. Connect failures are reported only through the static flags, which all
 * instances share.
 */
package com.dorvivia.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClient {

    public static boolean isConnection = true;
    public static boolean isTimeOut = false;
    public static boolean isSecondFailed = false;

    private String mDstIP; //IP地址

    private int mPort = 9090;

    private InputStream mInputStream;		//输入流
    private OutputStream mOutputStream;		//输出流

    private Socket mSocketClient;			//客户端socket

    private Thread mInternalThread;			//内部线程
    /**
     * Milliseconds, applied only to connect; no read timeout is set, so the reader thread waits as
     * long as the server stays silent.
     */
    private int mTimeout = 5000;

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
            mSocketClient = new Socket();
            InetSocketAddress isa = new InetSocketAddress(mDstIP, mPort);
            mSocketClient.connect(isa, mTimeout);
            mInputStream = mSocketClient.getInputStream();
            mOutputStream = mSocketClient.getOutputStream();

            // Runs on the calling thread before the reader starts, so the request is fully flushed
            // before any reply is awaited.
            write();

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
                        }

                        // instanceof is false for null, so this also skips a missing listener; it
                        // runs after exit, and if read threw, onRead gets the earlier mStrRead,
                        // null on first use.
                        if (mSocketListener instanceof SocketListener) {
                            mSocketListener.onRead(mStrRead);
                        }
                    }


                }
            };
            mInternalThread = new Thread(run);
            mInternalThread.start();
        } catch (Exception ex) {
            // A failed connect clears isConnection, or sets isTimeOut instead once isSecondFailed
            // is true; no reader thread is started.
            if (!isSecondFailed)
                isConnection = false;
            else
                isTimeOut = true;
            ex.printStackTrace();
        }


    }

    private void write() throws Exception {

        DataOutputStream dos = new DataOutputStream(mOutputStream);
        // writeUTF sends a 2-byte length then the text; more than 65535 encoded bytes throws, as
        // does a null message, and doWork's catch handles both.
        dos.writeUTF(mStrSend);
        dos.flush();

    }

    private void read() throws Exception {
        StringBuffer sb = new StringBuffer("");
        DataInputStream dis = new DataInputStream(mInputStream);
        // Reads exactly one length-prefixed string, so the server must reply in the same framing;
        // a reply of "ok" becomes "ok\n".
        String line = dis.readUTF();
        if (line != null) {
            sb.append(line + "\n");
        }
        mStrRead = sb.toString();
    }

    /**
     * 结束
     *
     * @throws IOException
     */
    private void exit() throws IOException {
        if (null != mSocketClient) {
            mSocketClient.close();
        }
    }

}
