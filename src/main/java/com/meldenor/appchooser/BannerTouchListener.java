/*
 * Touch feedback for the banner title: the text turns gray while pressed and goes back to the
 * banner's title color on release or cancel.
 */
package com.meldenor.appchooser;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class BannerTouchListener implements View.OnTouchListener {
	final BannerTouchSetup owner;

	BannerTouchListener(BannerTouchSetup bannerTouchSetup) {
		this.owner = bannerTouchSetup;
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 手指按下时设置TextView当前文字颜色
				this.owner.banner.titleView.setTextColor(Color.argb(255, 180, 180, 180));

				break;
			case MotionEvent.ACTION_UP:
				// 手指松开时恢复TextView原来的文字颜色
				this.owner.banner.titleView.setTextColor(this.owner.banner.titleColor);

				break;
			case MotionEvent.ACTION_CANCEL:
				// 取消事件恢复TextView原来的文字颜色
				this.owner.banner.titleView.setTextColor(this.owner.banner.titleColor);

				break;
			default :
				break;
		}
		// Returning false leaves the event unconsumed, so the click listener still gets it.
		return false;
	}
}
