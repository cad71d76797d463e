package com.dorvivia.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

public class HelpersTest {

	/** Width splits keep every character, each row at most the width wide; the paged split gives the rows asked for. */
	@Test
	public void textSplitKeepsEveryCharacterInRowsOfTheWidth() {
		assertEquals(Arrays.asList("abc", "def", "ghi", "j"), TextHelper.TextSplit("abcdefghij", 3, '\n'));
		assertEquals(Arrays.asList("ghi", "j"), TextHelper.TextSplit("abcdefghij", 3, '\n', 2, 3));
		assertEquals(Arrays.asList("def", "ghi"), TextHelper.TextSplit("abcdefghij", 3, '\n', 1, 2));
	}

	/** Both ReadVector overloads return the count asked for, starting at the given line or segment (from zero). */
	@Test
	public void readVectorReturnsTheRequestedRange() throws Exception {
		assertEquals(Arrays.asList("2", "3", "4"), StreamHelper.ReadVector(in("1\n2\n3\n4\n5\n"), 1, 3));
		assertEquals(Arrays.asList("cd", "ef"), StreamHelper.ReadVector(in("ab\ncd\nef\ngh"), 1, 2, '\n', 10));
		assertEquals(Arrays.asList("ef", "gh"), StreamHelper.ReadVector(in("ab\ncd\nef\ngh"), 2, 5, '\n', 10));
	}

	private static ByteArrayInputStream in(String s) {
		return new ByteArrayInputStream(s.getBytes(UTF_8));
	}
}
