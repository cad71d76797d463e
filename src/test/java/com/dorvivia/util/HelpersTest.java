/*
 * Plain JUnit tests, without Robolectric, for three helpers: TextHelper.TextSplit cutting text
 * into rows of a width, StreamHelper.ReadVector reading a range of lines or segments, and
 * HttpHelper posting a form to a local echo server that the JDK's com.sun.net.httpserver runs.
 */
package com.dorvivia.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;

import org.junit.Test;

public class HelpersTest {

	/** Width splits keep every character, each row at most the width wide; the paged split gives the rows asked for. */
	@Test
	public void textSplitKeepsEveryCharacterInRowsOfTheWidth() {
		// Ten characters at width 3 make rows of 3, 3, 3 and 1.
		assertEquals(Arrays.asList("abc", "def", "ghi", "j"), TextHelper.TextSplit("abcdefghij", 3, '\n'));
		// Row 2 onward holds only two rows, so asking for 3 gives 2.
		assertEquals(Arrays.asList("ghi", "j"), TextHelper.TextSplit("abcdefghij", 3, '\n', 2, 3));
		// Two rows starting at row 1.
		assertEquals(Arrays.asList("def", "ghi"), TextHelper.TextSplit("abcdefghij", 3, '\n', 1, 2));
	}

	/** Both ReadVector overloads return the count asked for, starting at the given line or segment (from zero). */
	@Test
	public void readVectorReturnsTheRequestedRange() throws Exception {
		// Start 1, count 3 skips the first line and returns the next three.
		assertEquals(Arrays.asList("2", "3", "4"), StreamHelper.ReadVector(in("1\n2\n3\n4\n5\n"), 1, 3));
		assertEquals(Arrays.asList("cd", "ef"), StreamHelper.ReadVector(in("ab\ncd\nef\ngh"), 1, 2, '\n', 10));
		// Only two segments remain from segment 2, so asking for 5 gives 2, and the last segment
		// counts without a trailing separator.
		assertEquals(Arrays.asList("ef", "gh"), StreamHelper.ReadVector(in("ab\ncd\nef\ngh"), 2, 5, '\n', 10));
	}

	/** A posted form sends Chinese values as UTF-8, as the client is set up for (both overloads). */
	@Test
	public void postSendsChineseValuesAsUtf8() throws Exception {
		// Port 0 lets the system pick a free port, read back when the address is built.
		HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", ex -> {
			// The handler sends back the request body, so the reply is exactly the form as the
			// client sent it.
			byte[] body = ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		echo.start();
		try {
			HttpClient client = HttpHelper.GetHttpClient();
			List<NameValuePair> form = HttpHelper.GetPostParameters(null, "content", "你好");
			// The expected body is the value percent-encoded from its UTF-8 bytes.
			String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/", sent = "content=" + URLEncoder.encode("你好", "UTF-8");
			// trim ignores whitespace around the echoed body.
			assertEquals(sent, HttpHelper.PostForString(client, url, form).trim());
			// The same check through the URI overload.
			assertEquals(sent, HttpHelper.PostForString(client, new URI(url), form).trim());
		} finally {
			// Stopped in finally, so the server's port is released even when an assertion fails.
			echo.stop(0);
		}
	}

	private static ByteArrayInputStream in(String s) {
		return new ByteArrayInputStream(s.getBytes(UTF_8));
	}
}
