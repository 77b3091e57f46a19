package com.valmetra.sdk.util;

/**
 * String helpers of the task wall.
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
