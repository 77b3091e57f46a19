/*
 * Runnable posted through the banner's handler to attach the touch listener to the current page
 * view.
 */
package com.meldenor.appchooser;

class BannerTouchSetup implements Runnable {
	final RotatingBanner banner;

	BannerTouchSetup(RotatingBanner banner) {
		this.banner = banner;
	}

	public void run() {
		this.banner.currentView.setOnTouchListener(new BannerTouchListener(this));
	}
}
