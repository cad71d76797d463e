package com.dorvivia.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Long-lived client. After connecting, a worker reads one line at a time and passes each to the
 * listener until close or exit is called, the server closes the connection or a read fails.
 */
public class SocketClientLong {

    public static boolean isConnection = true;
    public static boolean isTimeOut = false;
    public static boolean isSecondFailed = false;
    private String mTag = "SocketClientLong";

    private String mDstIP; //IP地址

    private int mPort = 9090;

    private int mTimeout = 5000;

    private DataInputStream mInputStream;	//输入流
    private DataOutputStream mOutputStream;	//输出流

    private Socket mSocketClient;			//客户端socket

    private Thread mInternalThread;			//内部线程

    private SocketListener mSocketListener; //Socket监听

    private String mStrRead;				//回应指令

    private boolean mIsInterrupted = false;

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
            mInputStream = new DataInputStream(mSocketClient.getInputStream());
            mOutputStream = new DataOutputStream(mSocketClient.getOutputStream());

            // Reset so the same instance can connect again after close.
            mIsInterrupted = false;

            Runnable run = new Runnable() {
                public void run() {
                    while (!mIsInterrupted) {
                        try {
                            read();
                            // Blank lines are not skipped: read leaves mStrRead as "" and onRead
                            // still receives it. When the server has closed the connection, read
                            // closes this client, so onRead gets "" once and the loop ends.
                            if (mSocketListener instanceof SocketListener) {
                                mSocketListener.onRead(mStrRead);
                            }
                        } catch (EOFException eofEx) {
                            eofEx.printStackTrace();
                            close();
                            isConnection = false;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // A failed read (connection reset) fails again on every call.
                            if (ex instanceof IOException)
                                close();
                            isConnection = false;
                        }
                    }
                }
            };
            mInternalThread = new Thread(run);
            mInternalThread.start();
        } catch (Exception ex) {
            if (!isSecondFailed)
                isConnection = false;
            else
                isTimeOut = true;
            ex.printStackTrace();
        }

    }

    public boolean isClosed() {
        return mSocketClient == null ? true : mSocketClient.isClosed();
    }

    public void close() {
        // The flag is set before the socket closes. The read failure caused by the close then ends
        // the loop instead of retrying. interrupt alone does not unblock a socket read.
        mIsInterrupted = true;
        try {
            if (mInternalThread != null) {
                mInternalThread.interrupt();
            }
            if (mSocketClient != null) {
                mSocketClient.close();
            }
        } catch (Exception e) {

        }
    }

    public void write(String strSend) throws Exception {
        // Sends raw UTF-8 bytes with no length prefix or terminator; any delimiter the peer needs
        // must be in strSend. Calling this before doWork has connected throws.
        byte[] ab = strSend.getBytes("UTF-8");
        mOutputStream.write(ab);
        mOutputStream.flush();
    }

    private void read() throws Exception {
        StringBuffer sb = new StringBuffer("");
        String line = mInputStream.readLine();
        if (line == null)
            close();
        if (line != null && !line.trim().equals("")) {
            // readLine gives the bytes as ISO8859-1 characters, so decode them again as UTF-8
            String line1 = new String(line.getBytes("ISO8859-1"), "UTF-8");
            if (line1 != null && !"".equals(line1)) {
                sb.append(line1 + "\n");
            } else {
                System.out.println("没有数据");
            }
        }
        mStrRead = sb.toString();
    }

    /**
     * Unlike close, this does not interrupt the worker and passes a close error to the caller.
     */
    public void exit() throws IOException {
        mIsInterrupted = true;
        if (null != mSocketClient) {
            mSocketClient.close();
        }
    }

}
