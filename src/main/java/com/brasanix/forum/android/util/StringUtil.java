package com.brasanix.forum.android.util;

import java.util.regex.Pattern;

/**
 * String checks of the forms.
 */
public class StringUtil {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/** printable ASCII: letters, digits and signs, no blanks */
	private static final Pattern PWD = Pattern.compile("^[\\x21-\\x7E]+$");

	/** letters (any script, e.g. Chinese), digits, '_' and '-' */
	private static final Pattern NICKNAME = Pattern
			.compile("^[\\p{L}0-9_\\-]+$");

	/**
	 * True for null and "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	/**
	 * The characters of a password; its length is checked by the callers.
	 */
	public static boolean isPwdMatchRule(String str) {
		return str != null && PWD.matcher(str).matches();
	}

	/**
	 * The characters of a nickname; its length is checked by checkNickNameMinLen/MaxLen.
	 */
	public static boolean isNickNameMatchRule(String str) {
		return str != null && NICKNAME.matcher(str).matches();
	}

	public static boolean checkNickNameMinLen(String str, int minLen) {
		return getNickNameLen(str) >= minLen;
	}

	public static boolean checkNickNameMaxLen(String str, int maxLen) {
		return getNickNameLen(str) <= maxLen;
	}

	/**
	 * A nickname's length, counting a character outside ASCII (e.g. Chinese) as two.
	 */
	private static int getNickNameLen(String str) {
		// Null counts as length 0, so it fails any positive minimum.
		if (str == null) {
			return 0;
		}
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			// E.g. "ab中" gives 1+1+2 = 4. A character outside the BMP is two chars, so it counts
			// 4.
			len += str.charAt(i) < 128 ? 1 : 2;
		}
		return len;
	}
}
