/*
 * Runs MessageDBM under Robolectric against a real SQLite database in the test application's
 * storage. One chat message is inserted and queried back to check that each stored field comes out
 * as it went in. A second test opens OpenDatabaseHelper through its constructor that names no
 * table.
 */
package com.dorvivia.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dorvivia.model.MessageModel;
import com.dorvivia.util.OpenDatabaseHelper;
import com.dorvivia.util.OpenDatabaseHelper.OpenType;

@RunWith(RobolectricTestRunner.class)
public class MessageDBMTest {

	@Test
	public void storesAChatMessageAndReadsItBack() {
		// The second argument, 12, matches the userId of the message inserted below.
		MessageDBM dbm = new MessageDBM(RuntimeEnvironment.getApplication(), 12);
		MessageModel sent = new MessageModel(12, 13, "你好", "2013-05-10 12:30:00");
		sent.setSelfInfo(true);
		sent.setMinPath("min.jpg");
		sent.setLatitude(39.9);
		// Insert returns the new row's id, and it is put back on the model so the row read back
		// can be matched by id.
		sent.setId(dbm.Insert(sent));

		// The message's friId is 13, so this selection finds it through the second condition.
		List<MessageModel> rows = dbm.Query("userId=? or friId=?", new String[] { "13", "13" }, 0, 6);
		assertEquals(1, rows.size());
		MessageModel read = rows.get(0);
		assertEquals(sent.getId(), read.getId());
		assertEquals("你好", read.getContent());
		assertTrue(read.isSelfInfo());
		assertEquals("min.jpg", read.getMinPath());
		assertEquals(39.9, read.getLatitude(), 0);
		// The connect flag was never set on the sent message, yet it reads back true.
		assertTrue(read.isConnectSuccee());
	}

	/** A helper made with the cursor-factory constructor, which names no table, opens a new database. */
	@Test
	public void helperWithoutTableOpensANewDatabase() {
		// There is no assertion: the test passes if opening for writing and closing throw nothing.
		new OpenDatabaseHelper(RuntimeEnvironment.getApplication(), "plain.db", null, 1).GetDatabase(OpenType.WRITE).close();
	}
}
