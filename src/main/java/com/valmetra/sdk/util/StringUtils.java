package com.valmetra.sdk.util;

/**
 * String helpers of the task wall (also serves the callers that
 * named it com.valmetra.sdk.d.StringUtils).
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
