package com.meldenor.appchooser;

/*
 * 积分查询回调
 */
public interface PointsNotifier {
	// 查询成功：货币名称与积分
	void getUpdatePoints(String currencyName, int points);

	// 查询失败
	void getUpdatePointsFailed(String error);
}
