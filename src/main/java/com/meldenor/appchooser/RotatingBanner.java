/*
 * Displays one cached item at a time as a rounded banner row with an icon and a title, and rotates
 * through the items. setIntervalAndStart sets the interval and, if a stored flag allows it, calls
 * rotateToNext. That shows the first page and starts AutoRotateThread, which calls showPage for
 * each later page. showPage builds the row and posts updateTask, whose showCurrentView swaps the
 * row into the container and slides it in. pageCount, the interval and the item list are static,
 * so every instance shares them.
 */
package com.meldenor.appchooser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
 * 旋转横幅类
 */
public class RotatingBanner {
	// --------------------------------------
	// 变量申明
	// --------------------------------------
	static long lastRefreshTime = 0L; // 最后一次刷新时间
	/**
	 * Sleep time per page in AutoRotateThread; setIntervalAndStart never sets it below 5.
	 */
	static int minIntervalSeconds = 5; // 旋转间隔，至少5秒
	/**
	 * Shared by all instances; it stays 0 until the rotation thread's first wraparound copies the
	 * cached item count.
	 */
	static int pageCount = 0; // 项目数量
	Context context; // 上下文
	LinearLayout container; // 视图
	View currentView; // 当前视图
	TextView titleView; // 标题视图
	/**
	 * Bound to the thread that builds the banner; all container changes run through its posts.
	 */
	final Handler handler = new Handler();
	/**
	 * Set by showPage before it posts updateTask; showCurrentView resets it after adding a page.
	 */
	boolean showing = false;
	int titleColor = BannerCache.DEFAULT_TEXT_COLOR; // 默认文字颜色
	/**
	 * Checked by AutoRotateThread on each pass; set to false when the activity is finishing.
	 */
	boolean running = true;
	int pageIndex = 0; // 页索引

	// --------------------------------------
	// 变量初始化
	// --------------------------------------
	private String currentTitle; // 当前标题
	private int currentIndex; // 当前索引
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor prefsEditor = null;

	// --------------------------------------
	// 变量初始化
	// --------------------------------------
	private AppInfo currentPage = null;
	private String lastIndexKey = StringTable.defaultIndexKey(); // 上一次参考索引
	private String prefKey = StringTable.decode(""); // 存储数据的参考键
	private ViewAnimator showAnimator; // 显示动画

	
	// --------------------------------------
	// 主要方法
	// --------------------------------------
	public RotatingBanner() {}

	/*
	 * RotatingBanner展示控制类
	 */
	public RotatingBanner(Context context, LinearLayout viewContainer) {
		this.context = context;
		// Writes an initial value under prefKey when the banner is created.
		PrefsHelper.saveString(this.context, this.prefKey, StringTable.decode("")); // 保存初始值
		this.container = viewContainer;
		this.container.setBackgroundColor(BannerCache.DEFAULT_BG_COLOR);
		this.prefs = context.getSharedPreferences(Config.BANNER_PREFS_NAME, Context.MODE_PRIVATE);
		this.prefsEditor = prefs.edit();

		// Eight radii are the x and y pairs for the four corners, so each corner is rounded by 5
		// px.
		ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(new float[] { 5, 5, 5, 5, 5, 5, 5, 5 }, null, null));
		sd.getPaint().setColor(BannerCache.DEFAULT_BG_COLOR);
		// This drawable replaces the plain background color set above.
		this.container.setBackgroundDrawable(sd);
	}

	/*
	 * 创建子布局
	 */
	private LinearLayout createItemLayout(Context context, Bitmap img, String titleText, int screenWidth) {
		LinearLayout itemLayout = new LinearLayout(context);
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);
		itemLayout.setGravity(Gravity.CENTER);

		itemLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
		itemLayout.setPadding(5, 0, 0, 0);

		// Icon edge is one sixteenth of the screen width; a 720 px screen gives 45 px.
		int iconSize = (int) (screenWidth / 16f);
		// image
		ImageView imgView = new ImageView(context);
		imgView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth / 16f), iconSize));
		if (img != null) {
			// Bitmaps wider than the icon are shrunk with CENTER_INSIDE; smaller ones are fitted
			// with FIT_CENTER.
			if (img.getWidth() > iconSize) imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			else imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imgView.setImageBitmap(img);
		}
		else {
			// 图像未载入，显示默认图标
			imgView.setImageResource(android.R.drawable.btn_star_big_on);
		}

		// Each page replaces titleView, and BannerTouchListener recolors whichever title view
		// exists when it is touched.
		this.titleView = new TextView(context);
		this.titleView.setText(titleText);
		this.titleView.setTextSize(15f);
		this.titleView.setTextColor(this.titleColor);
		this.titleView.setPadding(5, 0, 0, 0);

		itemLayout.addView(imgView);
		itemLayout.addView(this.titleView);

		return itemLayout;
	}

	/*
	 * 按序列的下一项显示
	 */
	final void showCurrentView() {
		try {
			// The container is emptied on every call, so at most the one new page is shown.
			this.container.removeView(this.container.getChildAt(0));
			this.container.removeAllViews();
			
			if (this.currentView != null && showing) {
				// With no pages the view is collapsed to 0 by 0 instead of being added.
				if (RotatingBanner.pageCount == 0) {
					// 如果页面数量为零，此时消除View最佳。
					ViewGroup.LayoutParams zeroParams = new ViewGroup.LayoutParams(0, 0);
					this.currentView.setLayoutParams(zeroParams);
				}
				else {
					this.container.refreshDrawableState();
					this.container.setAlwaysDrawnWithCacheEnabled(true);
					this.container.clearFocus();
					this.container.clearDisappearingChildren();
					this.container.addView(this.currentView);
					this.container.clearAnimation();
					this.currentView.clearAnimation();
					
					// The slide animation reads currentView's layout params, which showPage sets
					// before posting.
					showAnimator = new ViewAnimator();
					showAnimator.playEntrance(ViewAnimator.ANIMATION_SLIDE, this.currentView);
					showing = false;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * 自动更迭 
	 */
	private void rotateToNext() {
		lastRefreshTime = System.currentTimeMillis();
		this.prefs = this.context.getSharedPreferences(Config.BANNER_PREFS_NAME, Context.MODE_PRIVATE);
		// A stored index resumes at the next item; when pageCount is still 0, the check below
		// resets any value to 0.
		int lastIdx = this.prefs.getInt(lastIndexKey, -1); // 获取上一次停留的索引
		if (lastIdx != -1) {
			lastIdx++;
			pageIndex = lastIdx;
		}
		if (pageIndex >= pageCount) pageIndex = 0;
		showPage(pageIndex);

		// One new rotation thread is started per call.
		Thread rotationThread = new AutoRotateThread(this);
		rotationThread.start();
	}

	/*
	 * 显示项 
	 */
	final void showPage(int newIdx) {
		try {
			currentIndex = newIdx;

			// With no pages yet, only a redraw is posted, and it collapses any existing view.
			if (RotatingBanner.pageCount == 0) {
				this.showing = true;
				this.handler.post(updateTask);
			}
			else {
				if (BannerCache.prefs == null) BannerCache.prefs = this.context.getSharedPreferences(Config.BANNER_PREFS_NAME, Context.MODE_PRIVATE);
				long curTime = System.currentTimeMillis();
				long lastTime = BannerCache.prefs.getLong(StringTable.decode(""), 0);
				// The item list is reloaded when it is empty or when more than one hour (3,600,000
				// ms) has passed since a stored timestamp.
				if (BannerCache.cachedItems == null || BannerCache.cachedItems.isEmpty() || (curTime - lastTime) > 1000 * 60 * 60) {
					BannerCache.cachedItems = BannerCache.getInstance(this.context).getItems();
				}

				// An index past the list end throws here and is swallowed by the catch below.
				this.currentPage = BannerCache.cachedItems.get(currentIndex);

				if (this.currentPage != null) {
					this.currentTitle = this.currentPage.getTitle();
					Bitmap bitmap = this.currentPage.getBitmap();
					DeviceInfo deviceInfo = new DeviceInfo(this.context);
					int screenWidth = deviceInfo.getScreenWidth();
					this.currentView = createItemLayout(this.context, bitmap, this.currentTitle, screenWidth);
					// Row height is screenWidth divided by 13.333333, so a 720 px screen gives a
					// 54 px row.
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(screenWidth, (int)(screenWidth/13.333333f));
					currentView.setLayoutParams(lp);
					this.handler.post(new BannerTouchSetup(this));

					// 设置点击事件
					this.currentView.setOnClickListener(createClickListener(this.context, currentIndex));

					if (this.currentView != null) {this.showing = true;this.handler.post(updateTask);}

					// Saves the shown index so a later rotateToNext can resume after it.
					this.prefsEditor.putInt(lastIndexKey, currentIndex);
					this.prefsEditor.commit();
				}
			}

		} catch (Exception ex) {ex.printStackTrace();}
	}

	/*
	 * 事件监听，处理点击事件
	 */
	public View.OnClickListener createClickListener(final Context context, final int index) {
		return new BannerClickListener(this, context, index);
	}
	
	// ------------------------------------------------
	// 定时显示下一页
	// ------------------------------------------------
	final Runnable updateTask = new BannerUpdateTask(this);

	public void setIntervalAndStart(int beatSeconds) {
		RotatingBanner.minIntervalSeconds = beatSeconds;

		// Values under 5 seconds are raised to 5; for example 3 becomes 5.
		if (RotatingBanner.minIntervalSeconds < 5) {RotatingBanner.minIntervalSeconds = 5;}

		// 如果有需要，显示自动轮搬 
		String autoRotatePrefsName = Config.partsA[19] + Config.partsB[8] + Config.partsB[15] + Config.partsB[23] + Config.partsA[1] + Config.partsB[4] + Config.partsA[6] + Config.partsB[12] + Config.partsB[1] + Config.partsB[7];
		
		String autoRotateKey = Config.partsB[19] + Config.partsB[8] + Config.partsB[15] + Config.partsB[23] + Config.partsD[1] + Config.partsB[13] + Config.partsB[9] + Config.partsB[14] + Config.partsB[9] + Config.partsD[1] + Config.partsB[6] + Config.partsB[12] + Config.partsB[1] + Config.partsB[7]; 
	
		// Rotation starts only if the stored boolean is true or missing, since the default is
		// true.
		if (this.context.getSharedPreferences(autoRotatePrefsName, Context.MODE_PRIVATE).getBoolean(autoRotateKey, true)) rotateToNext();
	}
	
}
