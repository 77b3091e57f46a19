/*
 * Holds five fixed-length string tables, each filled with empty strings by blank, and two
 * SharedPreferences file names.
 */
package com.meldenor.appchooser;

import java.util.Arrays;

/*
 * 配置：拼接字符串用的字符表与配置文件名。
 * 字符表按调用处用到的下标留出长度，内容留空（与 StringTable.decode 一样不还原隐藏的字符串）。
 */
public class Config {
	static final String[] parts = blank(27);
	static final String[] tails = blank(4);
	static final String[] partsA = blank(27);
	static final String[] partsB = blank(27);
	static final String[] partsD = blank(2);

	static final String CHOOSER_PREFS_NAME = "appchooser_prefs";
	static final String BANNER_PREFS_NAME = "banner_prefs";

	private static String[] blank(int length) {
		String[] table = new String[length];
		Arrays.fill(table, "");
		return table;
	}
}
