/*
 * Whole-string checks with Pattern.matches: a value passes only if the entire string fits the
 * pattern.
 */
package com.dorvivia.util;

import java.util.regex.Pattern;

public class RegexHelper {

	/**
	 * @return 是否为11位手机号
	 */
	public static boolean checkCellPhone(String cellPhone) {
		return Pattern.matches("1[3-9]\\d{9}", cellPhone);
	}

	/**
	 * @return 是否为带域名后缀的邮箱地址
	 */
	public static boolean checkEmailWithSuffix(String email) {
		return Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", email);
	}

	/**
	 * @return 密码长度是否在min到max之间（含两端）
	 */
	public static boolean checkUserpwd(String pwd, int min, int max) {
		// The bounds are pasted into the pattern, so 6 and 16 give .{6,16}. Since . does not match
		// line terminators, a password containing one never passes.
		return Pattern.matches(".{" + min + "," + max + "}", pwd);
	}
}
