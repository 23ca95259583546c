package com.caldatia.platform.utility;

import java.util.regex.Pattern;

public class RegexHelper {
	/** Letters, digits, underscores and Chinese characters, nothing else */
	private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z0-9_\\u4e00-\\u9fa5]+$");

	/**
	 * 用户名不能包含特殊字符
	 */
	public static boolean IsMatchUserName(String userName) {
		return userName != null && USER_NAME.matcher(userName).matches();
	}
}
