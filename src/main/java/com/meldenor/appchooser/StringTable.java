/*
 * Fixed strings: BannerCache joins baseUrl with listPath or pointsPath to form request addresses,
 * and defaultIndexKey names a preferences key.
 */
package com.meldenor.appchooser;

/*
 * 字符串表：服务地址与路径。decode 不做解码，原样返回参数。
 */
public class StringTable {

	public static String decode(String s) {
		return s;
	}

	// 服务地址
	public static String baseUrl() {
		return "http://app.waps.example/";
	}

	// 应用列表
	public static String listPath() {
		return "waps/list";
	}

	// 统计上报
	public static String reportPath() {
		return "waps/report";
	}

	// 积分查询
	public static String pointsPath() {
		return "waps/points";
	}

	// 横幅上一次停留索引的键
	public static String defaultIndexKey() {
		return "banner_last_index";
	}
}
