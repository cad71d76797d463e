/*
 * Thread base for a chat connection that holds a socket channel, selector, connection state,
 * listeners, a concurrent receive queue and a known-user list. Its protected constructor means
 * instances come from subclasses or this package. writeBuf sends only while the channel is
 * connected and state is running. reconnect closes everything and sets state to connect, so writes
 * fail until state becomes running again. It then wakes any thread waiting on this object's
 * monitor.
 */
package com.dorvivia.chat;

import com.dorvivia.model.MessageModel;
import com.dorvivia.model.UserEntity;
import com.dorvivia.model.UserModel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NetTransportWorker extends Thread {
	
	protected static final int CONNECT_TIMEOUT = 10000;
	protected static final int READ_TIMEOUT = 10000;
	protected static final int RECONNECT_TIME = 60000;

	public static final String sysError = "与服务器连接断开了，马上重新连接！";

	protected Selector selector = null;
	protected SocketChannel sc = null;
	protected ByteArrayOutputStream readByte;
	protected DataOutputStream readData;

	public final byte connect = 1;
	public final byte running = 2;
	public byte state = running;

	public boolean isDealMsg = false;
	public boolean onWork = true;

	public UserModel self;
	public Vector<ReceiveInfoListener> listeners;
	public Queue<MessageModel> receiveQueue;
	protected List<UserEntity> all_user;

	static {
		// Set in a static initializer, so Java prefers IPv4 addresses before any instance resolves
		// or connects.
		System.setProperty("java.net.preferIPv6Addresses", "false");
	}

	protected NetTransportWorker() {
		readByte = new ByteArrayOutputStream();
		// Anything written through readData builds up in readByte.
		readData = new DataOutputStream(readByte);
		listeners = new Vector<ReceiveInfoListener>();
		receiveQueue = new ConcurrentLinkedQueue<MessageModel>();
		all_user = new ArrayList<UserEntity>();
	}

	public void setIsDealMsg(boolean bDeal) {
		this.isDealMsg = bDeal;
	}

	public boolean getIsDealMsg() {
		return this.isDealMsg;
	}

	public void setSelf(UserModel self) {
		this.self = self;
		this.self.setOnline(true);
	}

	public UserModel getSelf() {
		return this.self;
	}

	/**
	 * 查找指定用户信息
	 */

	public UserEntity getUser(int friid) {
		UserEntity friendsModel = null;
		for (UserEntity fri : all_user) {
			if (fri.getUserId() == friid) {
				friendsModel = fri;
				break;
			}
		}
		return friendsModel;
	}

	public void setUser(UserEntity friend) {
		// Keeps one entry per user id. If the id is absent, getUser returns null and remove(null)
		// leaves the list as it is unless it holds a null entry.
		this.all_user.remove(getUser(friend.getUserId())); // 同一好友只留一项
		this.all_user.add(friend);
	}

	public void setAll_user(List<UserEntity> fri) {
		this.all_user = fri;
	}

	public List<UserEntity> getAll_user() {
		return this.all_user;
	}

	protected void addReceiveInfoListener(ReceiveInfoListener info) {
		// Duplicate registrations are ignored, so each listener sits in the Vector at most once.
		if (!listeners.contains(info)) {
			this.listeners.add(info);
		}
	}

	protected void removeReceiveInfoListener(ReceiveInfoListener info) {
		if (listeners.contains(info)) {
			this.listeners.remove(info);
		}
	}

	public void run() {

	}

	protected final boolean writeBuf(byte[] buf) throws IOException {
		if (sc == null || !sc.isConnected() || state != running)
			return false;
		ByteBuffer b = ByteBuffer.wrap(buf);
		int size = b.remaining();
		// A single write call with no retry. Example: 100 bytes queued and 60 written returns
		// false, and the other 40 are not sent.
		int actually = sc.write(b);
		if (actually == size)
			return true;
		return false;
	}

	/**
	 * Synchronized because notify needs this object's monitor; without it notify throws
	 * IllegalMonitorStateException.
	 */
	protected synchronized void reconnect() {
		close();
		this.notify();
	}

	private void close() {
		state = connect;
		try {
			if (sc != null) {
				sc.close();
				// The channel and its socket are both closed, and fields are nulled so the
				// connected checks in writeBuf see no channel.
				sc.socket().close();
				sc = null;
			}
			if (selector != null) {
				selector.close();
				selector = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
