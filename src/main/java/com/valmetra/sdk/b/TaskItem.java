package com.valmetra.sdk.b;

/**
 * A task of the wall as listed by TaskListAdapter (Chinese and
 * English title).
 */
public class TaskItem {

	private String titleZh;
	private String titleEn;

	public String getTitleZh() {
		return titleZh;
	}

	public String getTitleEn() {
		return titleEn;
	}
}
