package com.dorvivia.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dorvivia.model.MessageModel;

@RunWith(RobolectricTestRunner.class)
public class MessageDBMTest {

	@Test
	public void storesAChatMessageAndReadsItBack() {
		MessageDBM dbm = new MessageDBM(RuntimeEnvironment.getApplication(), 12);
		MessageModel sent = new MessageModel(12, 13, "你好", "2013-05-10 12:30:00");
		sent.setSelfInfo(true);
		sent.setMinPath("min.jpg");
		sent.setLatitude(39.9);
		sent.setId(dbm.Insert(sent));

		List<MessageModel> rows = dbm.Query("userId=? or friId=?", new String[] { "13", "13" }, 0, 6);
		assertEquals(1, rows.size());
		MessageModel read = rows.get(0);
		assertEquals(sent.getId(), read.getId());
		assertEquals("你好", read.getContent());
		assertTrue(read.isSelfInfo());
		assertEquals("min.jpg", read.getMintPath());
		assertEquals(39.9, read.getLatitude(), 0);
		assertTrue(read.isConnectSuccee());
	}
}
