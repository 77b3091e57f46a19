/*
 * Plain holder for one entry of the app list: BannerCache.getItems creates one per Item element,
 * fills the text fields from the child tags of the same names, and sets the icon when the item
 * closes. Fields stay null, and points 0, when their tag is absent.
 */
package com.meldenor.appchooser;

import android.graphics.Bitmap;

/*
 * 应用（广告）条目，由 BannerCache / AppChooser 从应用列表 XML 读出。
 * key 即条目编号 (getId)；brief 兼作提示 (getTip)，name 兼作横幅标题 (getTitle)，
 * downloadUrl 兼作横幅点击地址 (getUrl)，icon 兼作横幅图像 (getBitmap)。
 */
public class AppInfo {
	private String packageName;
	private String downloadUrl;
	private String iconUrl;
	private String action;
	private String name;
	private String brief;
	/**
	 * getItems drops any entry whose key is blank, so every entry in a returned list has one.
	 */
	private String key;
	private String type;
	private String mimeType;
	private String params;
	private String extras;
	/**
	 * Parsed from the trimmed Points text; a non-numeric value makes getItems return no list at
	 * all.
	 */
	private int points;
	/**
	 * Kept as the text from the XML, not converted to a number.
	 */
	private String size;
	private String appType;
	/**
	 * Downloaded during parsing from iconUrl; null when there is no IconUrl or the download or
	 * decode failed.
	 */
	private Bitmap icon;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public String getId() {
		return key;
	}

	public String getTip() {
		return brief;
	}

	public String getTitle() {
		return name;
	}

	public String getUrl() {
		return downloadUrl;
	}

	public Bitmap getBitmap() {
		return icon;
	}
}
