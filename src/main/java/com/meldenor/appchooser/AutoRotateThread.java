/*
 * Background loop that rotates the banner: it refreshes the cache when flagged, moves to the next
 * page while the activity window has focus, sleeps, and stops once the activity is finishing. Page
 * changes go through showPage, which hands view work to the banner's handler.
 */
package com.meldenor.appchooser;

import android.app.Activity;

class AutoRotateThread extends Thread {
	final RotatingBanner banner;

	AutoRotateThread(RotatingBanner banner) {
		this.banner = banner;
	}

	public void run() {
		try {
			// The try wraps the whole loop, so any exception, including an interrupted sleep, ends
			// rotation.
			while (this.banner.running) {
				// 检查是否需要刷新
				if (BannerCache.needsRefresh) BannerCache.getInstance(this.banner.context).refresh();

				// 当列表数据不为空时，如果父窗口存在焦点，移动到下一页。
				if (BannerCache.cachedItems != null && !BannerCache.cachedItems.isEmpty()
						&& ((Activity) this.banner.context).hasWindowFocus()) {

					this.banner.pageIndex++;// 移动到下一页

					// pageCount starts at 0, so the first step wraps to page 0 and loads the item
					// count; with 3 items the pages go 0, 1, 2, 0.
					if (this.banner.pageIndex >= RotatingBanner.pageCount) {this.banner.pageIndex = 0;RotatingBanner.pageCount = BannerCache.cachedItems.size();}// 重置索引

					// 切换对象
					this.banner.showPage(this.banner.pageIndex);
				}
				if (RotatingBanner.pageCount == 0) {
					// 如果项目不存在时。刷新速度为1秒。
					AutoRotateThread.sleep(1000);
				}
				else {
					// The interval is at least 5 seconds once setIntervalAndStart has clamped it.
					AutoRotateThread.sleep(RotatingBanner.minIntervalSeconds * 1000);
				}
				
				// 终止自动滚屏
				if (((Activity) this.banner.context).isFinishing()) this.banner.running = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
