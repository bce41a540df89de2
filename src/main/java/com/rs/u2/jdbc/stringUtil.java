package com.rs.u2.jdbc;

public class stringUtil {

	/**
	 * Tests whether the string starts with the prefix, ignoring case.
	 */
	public static boolean startsWithIgnoreCase(String str, String prefix) {
		return str.regionMatches(true, 0, prefix, 0, prefix.length());
	}
}
