/*
 * Line-based TCP server: the constructor binds the listening socket, service starts one thread
 * that accepts connections in a loop, and each accepted socket is handed to its own Handler
 * thread. A Handler reads UTF-8 lines until end of stream or a blank line, calls the listener's
 * onWrite with the socket and the text while the socket is still open, then closes it. stop sets
 * mIsInterrupted and closes the listening socket, which wakes the blocked accept and ends the
 * loop. The listener is taken at accept time, so setting it after service only affects later
 * connections.
 */
package com.dorvivia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketServer {

    private final int PORT = 9090;									//端口号

    private SocketListener mSocketListener = null; 					//监听
    private ServerSocket mSocketServer;								//服务器socket
    /**
     * Set by stop or by a failed bind and checked before each accept; once true, the accept loop
     * ends.
     */
    private boolean mIsInterrupted = false;							//是否被中断
    private Thread mThreadServer = null;							//线程

    /**
     * 构造函数
     */
    public SocketServer() {
        // A bind failure, such as port 9090 already in use, is printed. The object is still
        // created, with mSocketServer left null and marked interrupted, so service() ends at once.
        try {
            mSocketServer = new ServerSocket(PORT);
            System.out.println("SocketServer->创建socket服务成功");
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("SocketServer->创建socket服务异常");
            mIsInterrupted = true;
        }
    }

    /**
     * 构造函数
     * @param port
     */
    public SocketServer(int port) {
        try {
            // Port 0 lets the system choose a free port; any other value must be free or the
            // accept loop never runs.
            mSocketServer = new ServerSocket(port);
            System.out.println("SocketServer->创建socket服务成功");
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("SocketServer->创建socket服务异常");
            mIsInterrupted = true;
        }
    }

    /**
     * 设置监听
     * @param socketListener
     */
    public void setSocketListener(SocketListener socketListener) {
        this.mSocketListener = socketListener;
    }

    /**
     * 开始socket服务
     */
    public void service() {
        System.out.println("SocketServer->socket服务开始运行");

        Runnable run = new Runnable() {
            public void run() {

                // Exceptions from accept or from starting a handler do not end the loop; only
                // mIsInterrupted does.
                while (!mIsInterrupted) {
                    Socket socketClient = null;
                    try {
                        socketClient = mSocketServer.accept();
                        doWork(socketClient, mSocketListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("SocketServer->service->运行socket服务异常");
                    }
                }

            }
        };
        mThreadServer = new Thread(run);
        mThreadServer.start();
    }

    /**
     * 停止socket服务
     */
    public void stop() {
        System.out.println("SocketServer->stop->停止socket服务");
        // Set before the close below so that, when the blocked accept throws, the loop sees the
        // flag and exits instead of retrying.
        mIsInterrupted = true;
        try {
            if (mThreadServer != null) {
                // Interrupting does not wake a thread blocked in ServerSocket.accept; the close
                // that follows does.
                mThreadServer.interrupt();
            }
            if (mSocketServer != null) {
                mSocketServer.close();
            }
        } catch (Exception e) {
            System.out.println("SocketServer->stop->停止socket服务时异常");
        }
    }

    /**
     * 在新线程中处理客户端连接
     * @param socketClient
     * @param socketListener
     */
    private void doWork(Socket socketClient, SocketListener socketListener) {
        System.out.println("SocketServer->doWork->处理客户端socket连接开始");
        // One new thread per connection with no limit, so a slow client does not hold up the
        // accept loop.
        Handler handler = new Handler(socketClient, socketListener);
        handler.start();
    }

    /**
     * 客户端连接处理线程
     */
    class Handler extends Thread {

        private Socket mSocketClient = null;				//客户端连接
        private SocketListener mSocketListener = null; 		//监听
        private String mStrRead;							//回应指令
        private String mTag;								//客户端

        public Handler(Socket socket, SocketListener socketListener) {
            mSocketClient = socket;
            mSocketListener = socketListener;
            mTag = mSocketClient.toString();
        }

        public void run() {
            System.out.println("SocketServer->service->Handler->开始处理客户端连接->socket："+ mTag);
            try {

                read();

            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("SocketServer->service->Handler->read数据时异常");
            } finally {
                if (mSocketListener instanceof SocketListener) {
                    // Runs in finally before exit, so the listener can write a reply on the
                    // still-open socket; mStrRead is null here if read threw before assigning it.
                    mSocketListener.onWrite(mSocketClient, mStrRead);
                }

                try {
                    // Closes the client after onWrite returns, so any reply must be written inside
                    // onWrite.
                    exit();
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("SocketServer->service->Handler->exit时异常");
                }
            }
            System.out.println("SocketServer->service->Handler->结束处理客户端连接->socket："+ mTag);
        }

        /**
         * 读数据
         * @throws Exception
         */
        private void read() throws Exception {

            StringBuffer sb = new StringBuffer("");
            InputStream inputStream = mSocketClient.getInputStream();
            LineNumberReader reader = new LineNumberReader(new InputStreamReader(inputStream,"UTF-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                int line_number = reader.getLineNumber();
               System.out.println(line_number+" display:"+line);
               // A line that is empty or only whitespace ends the request: "a\n  \nb" collects
               // "a\n" and leaves the rest unread.
               if (line == null || "".equals(line.trim())){
                   System.out.println("没有数据");
                   break;
               }
                sb.append(line+"\n");
				System.out.println(sb.toString());
				System.out.println("循环当中Server...");

            }
            mStrRead = sb.toString();
            System.out.println("SocketServer->service->Handler->read->data = "+mStrRead);
        }

        /**
         * 结束
         *
         * @throws IOException
         */
        private void exit() throws IOException {
            if (null != mSocketClient) {
                System.out.println("SocketServer->service->Handler->exit");
                mSocketClient.close();
            }
        }
    }
}
