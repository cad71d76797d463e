/*
 * Builds a packet in memory as big-endian DataOutputStream fields, starting with the constructor's
 * int type, and returns the bytes written so far.
 */
package com.dorvivia.chat;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 待发送的数据包：包类型后依次写入各字段
 */
public class SendPacket {
	private ByteArrayOutputStream mBytes = new ByteArrayOutputStream();
	private DataOutputStream mData = new DataOutputStream(mBytes);

	public SendPacket(int type) {
		writeInt(type);
	}

	public void writeInt(int value) {
		try {
			mData.writeInt(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void writeUTF(String value) {
		try {
			// writeUTF writes a two-byte length and then modified UTF-8, so a string that encodes
			// to more than 65535 bytes throws and is only printed.
			mData.writeUTF(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public byte[] getBytes() {
		return mBytes.toByteArray();
	}
}
