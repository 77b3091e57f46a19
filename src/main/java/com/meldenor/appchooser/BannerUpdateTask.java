/*
 * Shared Runnable that the banner posts to its handler to redraw the page.
 */
package com.meldenor.appchooser;

class BannerUpdateTask implements Runnable {
	final RotatingBanner banner;

	BannerUpdateTask(RotatingBanner banner) {
		this.banner = banner;
	}

	public void run() {
		this.banner.showCurrentView(); // 显示当前页
	}
}
