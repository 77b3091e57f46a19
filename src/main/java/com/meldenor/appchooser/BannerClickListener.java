/*
 * Click handler for one banner page: on click it opens the URL of the item at its stored position.
 */
package com.meldenor.appchooser;

import android.content.Context;
import android.view.View;

public final class BannerClickListener implements View.OnClickListener{
	int position = 0; // 点击位置
	Context context; // 上下文
	final RotatingBanner banner;
	public BannerClickListener(RotatingBanner banner,Context context, int position)
	{
		this.banner = banner;
		this.position = position;
		this.context = context;
	}

	public void onClick(View v) {
		try {
			// The item is read from the shared cache at click time, and an out-of-range position
			// throws and is only printed.
			AppInfo currentItem = BannerCache.cachedItems.get(this.position);
			String url = currentItem.getUrl();
			BannerCache.getInstance(this.context).openUrl(this.context, url);
		} catch (Exception ex) {ex.printStackTrace();}
	}
};
