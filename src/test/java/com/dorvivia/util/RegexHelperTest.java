/*
 * Pins the length limits of RegexHelper.checkUserpwd: with bounds 6 and 20, passwords of 6 and 20
 * characters pass, while 5 and 21 fail.
 */
package com.dorvivia.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegexHelperTest {

	@Test
	public void passwordOfLoginAndRegisterHasSixToTwentyCharacters() {
		assertFalse(RegexHelper.checkUserpwd("12345", 6, 20));
		assertTrue(RegexHelper.checkUserpwd("123456", 6, 20));
		assertTrue(RegexHelper.checkUserpwd("12345678901234567890", 6, 20));
		assertFalse(RegexHelper.checkUserpwd("123456789012345678901", 6, 20));
	}
}
