package com.valmetra.sdk.util;

import java.util.Random;

/**
 * Random strings of the task wall.
 */
public class RandomUtils {

	private static final Random RANDOM = new Random();

	/** @return length characters picked from chars */
	public static String randomString(String chars, int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}
}
