/*
 * Holds the single chat connection. newInstance lazily creates one shared object that owns the
 * transport worker, and MessageWorker serialises a SendPacket and hands its bytes to that worker's
 * writeBuf. Listener registration and the inbound queue are forwarded to the same worker.
 */
package com.dorvivia.chat;

import com.dorvivia.model.MessageModel;

import java.io.IOException;
import java.util.Queue;

/**
 * 聊天通信：持有传输线程NetTransportWorker（好友、未处理消息队列、消息监听者）和发送数据包的消息线程
 */
public class Communication {
	private static Communication instance;
	private NetTransportWorker transportWorker = new NetTransportWorker();
	private MessageWorker messageWorker = new MessageWorker();

	/**
	 * Synchronized so two threads calling it first at the same moment cannot build two instances.
	 */
	public static synchronized Communication newInstance() {
		if (instance == null) {
			instance = new Communication();
		}
		return instance;
	}

	public NetTransportWorker getTransportWorker() {
		return transportWorker;
	}

	public MessageWorker getMessageWorker() {
		return messageWorker;
	}

	/** 收到但还没有界面处理的消息 */
	public Queue<MessageModel> getReceivePackets() {
		// Returns the worker's queue itself, so taking an item here removes it there too.
		return transportWorker.receiveQueue;
	}

	public void addReceiveInfoListener(ReceiveInfoListener listener) {
		transportWorker.addReceiveInfoListener(listener);
	}

	public void removeReceiveInfoListener(ReceiveInfoListener listener) {
		transportWorker.removeReceiveInfoListener(listener);
	}

	/** 把数据包交给传输线程的连接写出 */
	public class MessageWorker {
		public boolean addPacket(SendPacket packet) {
			try {
				return transportWorker.writeBuf(packet.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
	}
}
