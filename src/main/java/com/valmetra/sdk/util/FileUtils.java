package com.valmetra.sdk.util;

import java.io.File;

/**
 * File helpers of the task wall.
 */
public class FileUtils {

	public static boolean exists(String path) {
		return new File(path).exists();
	}
}
