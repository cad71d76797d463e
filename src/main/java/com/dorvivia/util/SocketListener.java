package com.dorvivia.util;

import java.net.Socket;

/**
 * Socket监听
 */
public interface SocketListener {

	/** 
	 * 写入指令
	 * @param socket
	 * @param strRead
	 */
	abstract public void onWrite(Socket socket, String strRead);

	/**
	 * 读取指令
	 * @param strRead
	 */
	abstract public void onRead(String strRead);
}
