/*
 * Checks that the JSON parsers turn server replies into model objects: a user taken out of a login
 * reply, a list of system messages with a nested user, and a list of games with a derived size
 * string. Each test parses a literal JSON string and asserts a few getters.
 */
package com.dorvivia.model;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class ParseTest {

	@Test
	public void parsesTheUserOfALoginReply() throws Exception {
		String reply = "{\"result\":0,\"user\":{\"userId\":12,\"passwd\":\"tok12abc\",\"nickname\":\"小明\",\"sex\":\"M\","
				+ "\"birthday\":\"1990-05-10\",\"provinceId\":3,\"latitude\":39.91,\"registtime\":\"2013-05-10T12:00:00\"}}";
		// Only the "user" object is handed over, serialised back to a string, so the parser sees
		// the user's own fields and not the surrounding "result".
		UserEntity user = UserEntityParse.parse(new JSONObject(reply).getJSONObject("user").toString());
		// intValue() unboxes the id so the comparison is int against int.
		assertEquals(12, user.getUserId().intValue());
		assertEquals("小明", user.getNickname());
		assertEquals("tok12abc", user.getPasswd());
		assertEquals(3, user.getProvinceId());
		// A delta of 0 demands exactly the double parsed from 39.91.
		assertEquals(39.91, user.getLatitude(), 0);
	}

	@Test
	public void parsesASystemMessageList() throws Exception {
		// The second element has no content, createTime or user, so the parser must accept
		// messages that carry only some keys.
		List<Message> list = MessageParse.parseArray("[{\"msgId\":5,\"msgType\":1,\"content\":\"请求加你为好友\","
				+ "\"createTime\":\"2013-05-10 12:00:00\",\"user\":{\"userId\":14,\"nickname\":\"阿强\",\"sex\":\"M\"}},"
				+ "{\"msgId\":6,\"msgType\":5,\"photoId\":9,\"acceptSex\":\"F\"}]");
		assertEquals(2, list.size());
		assertEquals(5, list.get(0).getMsgId());
		assertEquals("阿强", list.get(0).getUser().getNickname());
		assertEquals(5, list.get(1).getMsgType());
		assertEquals(9, list.get(1).getPhotoId());
	}

	@Test
	public void parsesAGameList() throws Exception {
		List<GameEntity> list = GameEntityParse.parseArray("[{\"gameId\":3,\"gameName\":\"棋\",\"exec\":\"com.example.chess\","
				+ "\"versionCode\":7,\"size\":5242880,\"createTime\":\"2013-05-10T12:00:00\"}]");
		assertEquals(1, list.size());
		assertEquals("com.example.chess", list.get(0).getExec());
		assertEquals(7, list.get(0).getVersionCode().intValue());
		// 5242880 bytes is 5 × 1024 × 1024, so the size reads as 5 megabytes, formatted with two
		// decimals.
		assertEquals("5.00MB", list.get(0).getSizeMB());
	}
}
