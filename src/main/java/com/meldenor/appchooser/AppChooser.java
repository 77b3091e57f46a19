/*
 * Builds and drives a chooser that opens one app from a list of candidates for a given link.
 * openByType filters the cached appList by type and hands the matches to showChooser. showChooser
 * moves installed packages to the front and either opens a single match, reuses a remembered
 * choice, or shows a dialog built by buildDialogView. openApp launches an installed package, or
 * records it as pending and starts a download. SharedPreferences under Config.CHOOSER_PREFS_NAME
 * carry the remembered choice, its timestamp and a flag between these calls, and StatReportTask
 * reports each time a dialog is shown.
 */
package com.meldenor.appchooser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AppChooser {

	private Context context;
	/**
	 * Filled in on the UI thread by AppListLoader.onPostExecute, and only with a non-empty result,
	 * so a failed load keeps the previous list; stays null until the first load finishes.
	 */
	List appList;
	HttpClient client;
	/**
	 * Assembled once from Config fragments; openApp and openByType append a suffix to it, and
	 * OpenUriClickListener appends "*", to form the MIME type of a fallback view intent.
	 */
	String mimeType = Config.parts[22] + Config.parts[9] + Config.parts[4] + Config.parts[5]
			+ Config.parts[15] + Config.tails[3];
	String token;

	/**
	 * PrefsHelper.init runs here, so any PrefsHelper use in this class happens after an AppChooser
	 * has been built.
	 */
	AppChooser(Context context, HttpClient client, String token) {
		this.context = context;
		PrefsHelper.init(this.context, StringTable.decode(""),
				StringTable.decode(""));
		this.client = client;
		this.token = token;
	}

	/**
	 * Returns a vertical layout holding a title bar, a ScrollView that wraps the app ListView, and
	 * a footer with the remember checkbox. The list height is fixed from the first row so that
	 * every row shows inside the ScrollView, and the ScrollView height is then capped by
	 * screen-size bucket.
	 */
	private LinearLayout buildDialogView(final Context context,
			final Dialog dialog, final List apps, String installedPackages,
			final String referer, final boolean autoOpen) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER); // 标题部分

		LinearLayout titleLayout = new LinearLayout(context);

		titleLayout.setBackgroundDrawable(ShapeFactory.titleBackground(8.0F, ""));

		TextView title = new TextView(context);
		title.setText("");
		title.setTextColor(Color.WHITE);

		// 应用列表
		ListView listView = new ListView(context);
		listView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		listView.setAdapter(new AppListAdapter(this, context, apps, installedPackages));
		listView.setBackgroundColor(Color.WHITE);
		listView.setCacheColorHint(Color.TRANSPARENT);
		// A ListView nested in a ScrollView gets no useful height of its own, so the first row is
		// measured and its height multiplied by the number of apps; any failure here, for example
		// an empty list, leaves the default height.
		try {
			View itemView = listView.getAdapter().getView(0, null, listView);
			itemView.measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
			int height = itemView.getMeasuredHeight();
			int listviewDividerHeight = listView.getDividerHeight();
			height = height == 0 ? 75 : height;
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Example: a 75 px row (also the fallback when the measured height is 0) with a 1 px
			// divider and 4 apps gives 4 × 76 = 304 px.
			params.height = apps.size() * (height + listviewDividerHeight);
			listView.setLayoutParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 放入 App 的listview
		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		scrollView.setBackgroundColor(Color.WHITE);

		// 记住选择
		LinearLayout checkBoxLayout = new LinearLayout(context);
		checkBoxLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		checkBoxLayout.setBackgroundDrawable(ShapeFactory.footerBackground(8.0F, ""));

		LinearLayout listLayout = new LinearLayout(context);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		CheckBox checkBox = new CheckBox(context);
		// Checked by default, so a tap on an app is remembered unless the user unticks it;
		// ChooserItemClickListener reads this box when an item is clicked.
		checkBox.setChecked(true);
		TextView label = new TextView(context);
		label.setText("");
		label.setTextColor(Color.WHITE);
		label.setOnClickListener(new LabelClickListener(this, checkBox));
		listView.setOnItemClickListener(new ChooserItemClickListener(this,
				context, apps, referer, autoOpen, checkBox, dialog));
		
		LayoutParams params;
		// Only the buckets 240, 320, 720 and 1080 are matched exactly; any other value takes the
		// last branch. In each bucket the ScrollView gets a fixed pixel height only when the app
		// count passes a threshold, and landscape uses a lower threshold and a smaller height than
		// portrait. Example: bucket 720 in portrait with 6 apps passes the threshold of 5 and gets
		// 375 px, while 5 apps keep the full list height.
		int phoneSize = DeviceInfo.getScreenSize(context);
		if (phoneSize == 240) {
			title.setTextSize(15.0F);
			label.setTextSize(15.0F);
			titleLayout.setPadding(10, 10, 0, 10);
			checkBoxLayout.setPadding(10, 0, 0, 5);
			if (context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) { // 横屏
				if (apps.size() > 2) {
					params = new LayoutParams(LayoutParams.FILL_PARENT, 70);
					scrollView.setLayoutParams(params);
				}
			} else { // 竖屏
				if (apps.size() > 3) {
					params = new LayoutParams(LayoutParams.FILL_PARENT, 105);
					scrollView.setLayoutParams(params);
				}
			}
		} else if (phoneSize == 320) {
			titleLayout.setPadding(14, 14, 0, 14);
			checkBoxLayout.setPadding(14, 0, 0, 7);
			if (context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) { // 横屏
				if (apps.size() > 2) {
					params = new LayoutParams(LayoutParams.FILL_PARENT, 150);
					scrollView.setLayoutParams(params);
				}
			} else { // 竖屏
				if (apps.size() > 3) {
					params = new LayoutParams(LayoutParams.FILL_PARENT, 225);
					scrollView.setLayoutParams(params);
				}
			}
		} else if (phoneSize == 720) {
			title.setTextSize(17.0F);
			label.setTextSize(17.0F);
			titleLayout.setPadding(28, 28, 0, 28);
			checkBoxLayout.setPadding(28, 0, 0, 13);
			if (context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) { // 横屏
				if (apps.size() > 4) {
					params = new LayoutParams(LayoutParams.FILL_PARENT, 300);
					scrollView.setLayoutParams(params);
				}
			} else { // 竖屏
				if (apps.size() > 5) {
					params = new LayoutParams(LayoutParams.FILL_PARENT, 375);
					scrollView.setLayoutParams(params);
				}
			}
		} else if (phoneSize == 1080) {
			title.setTextSize(20.0F);
			label.setTextSize(20.0F);
			titleLayout.setPadding(20, 20, 0, 20);
			checkBoxLayout.setPadding(20, 0, 0, 10);
			if (context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) { // 横屏
				if (apps.size() > 4) {
					params = new LayoutParams(LayoutParams.FILL_PARENT, 480);
					scrollView.setLayoutParams(params);
				}
			} else { // 竖屏
				if (apps.size() > 5) {
					params = new LayoutParams(LayoutParams.FILL_PARENT, 600);
					scrollView.setLayoutParams(params);
				}
			}
		} else {
			title.setTextSize(16.0F);
			label.setTextSize(16.0F);
			titleLayout.setPadding(20, 20, 0, 20);
			checkBoxLayout.setPadding(20, 0, 0, 10);
			if (context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) { // 横屏
				if (apps.size() > 3) {
					params = new LayoutParams(LayoutParams.FILL_PARENT, 225);
					scrollView.setLayoutParams(params);
				}
			} else { // 竖屏
				if (apps.size() > 4) {
					params = new LayoutParams(LayoutParams.FILL_PARENT, 300);
					scrollView.setLayoutParams(params);
				}
			}
		}

		// Children are added in display order: title on top, then the scrolling list, then the
		// checkbox footer.
		titleLayout.addView(title);
		layout.addView(titleLayout);
		listLayout.addView(listView);
		scrollView.addView(listLayout);
		layout.addView(scrollView);
		checkBoxLayout.addView(checkBox);
		checkBoxLayout.addView(label);
		layout.addView(checkBoxLayout);
		return layout;
	}

	/**
	 * Writes the package name, the action and the click URI in one commit. The commit is
	 * synchronous, so the values can be read as soon as this returns.
	 */
	private void savePendingApp(Context context, String appKey,
			String deeplinkURI, String clickUri) {
		SharedPreferences sp = context.getSharedPreferences(Config.CHOOSER_PREFS_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(StringTable.decode(""), appKey);
		editor.putString(StringTable.decode(""), deeplinkURI);
		editor.putString(StringTable.decode(""), clickUri);
		editor.commit();
	}

	/**
	 * @param apps
	 *            app列表
	 * @param position
	 *            点击针对的条目
	 * @param autoOpen
	 *            是否强行打开
	 */
	final void openApp(Context context, List apps, int position,
			String referer, boolean autoOpen) {
		// A package counts as installed when the package manager returns a launch intent for it;
		// the actual intent comes from PrefsHelper.buildLaunchIntent, which adds the action and
		// the referer.
		try {
			AppInfo appInfo = (AppInfo) apps.get(position);
			String name = appInfo.getName();
			String packageName = appInfo.getPackageName();
			String action = appInfo.getAction();
			String url = appInfo.getDownloadUrl();
			String type = appInfo.getType();
			String downloadBrifeInfo = appInfo.getBrief();
			// launch existing if installed
			PackageManager pm = context.getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(packageName);
			if (intent != null) {
				PrefsHelper helper = new PrefsHelper(context);
				Intent launchIntent = helper.buildLaunchIntent(context, packageName, action, referer);
				context.startActivity(launchIntent);
			} else {
				// not installed: remember it, then download
				savePendingApp(context, packageName, action, referer);
				// With a single candidate the user is asked first: the positive button downloads
				// it and the negative button falls back to the URI. With several candidates the
				// download starts at once.
				if (apps.size() == 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("");
					builder.setMessage(downloadBrifeInfo);
					InstallClickListener flowLis = new InstallClickListener(
							this, context, url, name);
					builder.setPositiveButton("",
							flowLis);
					OpenUriClickListener localLis = new OpenUriClickListener(
							this, autoOpen, type, referer, context);
					builder.setNegativeButton("",
							localLis);
					builder.create();
					builder.show();
					reportInBackground();
				} else {
					new AppInstaller().startDownload(context, url, name);
				}
			}
		} catch (Exception e) {
			// On any failure the user is shown a toast and the referer is opened directly. The
			// intent type is the MIME prefix plus a suffix only when the item's MIME type matches
			// the compared value. A boolean preference is then set to true.
			e.printStackTrace();
			Toast.makeText(context,
					"",
					Toast.LENGTH_LONG).show();
			Intent intent = new Intent(
					"");
			if ("".equals(
					((AppInfo) apps.get(position)).getMimeType())) {
				String type = mimeType
						+ "";
				intent.setDataAndType(Uri.parse(referer), type);
			} else {
				intent.setData(Uri.parse(referer));
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			SharedPreferences preferences = context.getSharedPreferences(
					Config.CHOOSER_PREFS_NAME, Context.MODE_PRIVATE);
			Editor edit = preferences.edit();
			edit.putBoolean(StringTable.decode(""), true);
			edit.commit();
		}
	}

	/**
	 * 打开app选择器
	 */
	private void showChooser(Context context, List apps, String referer,
			boolean autoOpen) {
		// An empty or null list returns at once, before any preference is read or any dialog is
		// built.
		if (apps == null || apps.size() <= 0) {
			return;
		}
		try {
			List orderedApps = new ArrayList();
			// 获取当前手机已安装的应用，并放在集合的开头
			DeviceInfo info = new DeviceInfo(context);
			String installedPackages = info.getInstalledPackages();
			// Installed apps are inserted at index 0 and the rest are appended, so installed apps
			// come first in reverse input order. When the installed list is empty, no app is
			// copied at all.
			if (!PrefsHelper.isEmpty(installedPackages)) {
				for (int i = 0; i < apps.size(); i++) {
					// The leading ";" lets the first entry match, and the trailing ";" stops
					// prefix matches. Example: installed "a.b;c.d;" gives ";a.b;c.d;", which
					// contains ";c.d;" but not ";c;".
					if ((";" + installedPackages).contains(";" + ((AppInfo) apps.get(i)).getPackageName() + ";")) {
						orderedApps.add(0, apps.get(i));
					} else {
						orderedApps.add(apps.get(i));
					}
				}
			}
			// A single candidate is opened without any dialog, whether or not it is installed.
			if (orderedApps.size() == 1) {
				openApp(context, orderedApps, 0, referer, autoOpen);
			} else {
				SharedPreferences preference = context.getSharedPreferences(
						Config.CHOOSER_PREFS_NAME, Context.MODE_PRIVATE);
				long currentTime = System.currentTimeMillis();
				// The stored timestamp defaults to now, so with no saved value elapsed is 0 and
				// nothing expires.
				long afterTime = preference.getLong(
						StringTable.decode(""), currentTime);
				// 259,200,000 ms is 3 × 86,400,000, that is three days; past that, the stored
				// entry is removed so the remembered choice is dropped.
				long elapsed = currentTime - afterTime;
				// 3 days
				if (elapsed > 259200000L) {
					Editor edit = preference.edit();
					String pendingApp = preference.getString(
							StringTable.decode(""), "");
					if (!PrefsHelper.isEmpty(pendingApp)) {
						edit.remove(StringTable.decode(""));
						edit.commit();
					}
				}
				// When this flag is set, it is cleared and two stored entries are removed in the
				// same commit.
				if (preference.getBoolean(StringTable.decode(""), false)) {
					Editor edit = preference.edit();
					edit.putBoolean(StringTable.decode(""), false);
					edit.remove(StringTable.decode(""));
					edit.remove(StringTable.decode(""));
					edit.commit();
				}
				boolean needDialog = true;
				// 有预选应用
				String pendingApp = preference.getString(
						StringTable.decode(""), "");
				// A remembered package is reused only while it is still installed and is still in
				// the candidate list; otherwise the dialog is shown.
				if (!PrefsHelper.isEmpty(pendingApp)
						&& (";" + installedPackages).contains(";" + pendingApp + ";")) {
					int position = -1;
					for (int i = 0; i < orderedApps.size(); i++) {
						AppInfo appInfo = (AppInfo) orderedApps.get(i);
						if (pendingApp.equals(appInfo.getPackageName())) {
							position = i;
							break;
						}
					}
					if (position != -1) {
						needDialog = false;
						openApp(context, orderedApps, position, referer, autoOpen);
					} else {
						needDialog = true;
					}
				}
				// 不存在预选应用
				if (needDialog) {
					// The dialog has no window title and cannot be dismissed by touching outside
					// it, so it closes only through an item click or the back key.
					Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(buildDialogView(context, dialog,
							orderedApps, installedPackages, referer, autoOpen));
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					reportInBackground();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the report on an AsyncTask so the network request stays off the UI thread.
	 */
	protected void reportInBackground() {
		new StatReportTask(this).execute(new Void[0]);
	}

	/**
	 * Pull-parses XML into AppInfo objects. Each item element starts a new AppInfo, and known
	 * child tags fill its fields. Returns null if parsing fails before the document starts, and a
	 * partial list if it fails later.
	 */
	protected List parseAppList(InputStream in) {
		List list = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			String encoding = "";
			parser.setInput(in, encoding);
			AppInfo appInfo = null;
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList();
					break;
				case XmlPullParser.START_TAG:
					// nextText moves the parser to the element's end tag, so the following
					// parser.next() continues after that element.
					if (BannerCache.TAG_ITEM.equals(parser.getName())) {
						appInfo = new AppInfo();
					}
					if (appInfo != null) {
						if (BannerCache.TAG_PACKAGE_NAME.equals(parser.getName())) {
							appInfo.setPackageName(parser.nextText());
						}
						if (BannerCache.TAG_DOWNLOAD_URL.equals(parser.getName())) {
							appInfo.setDownloadUrl(parser.nextText());
						}
						if (BannerCache.TAG_ICON_URL.equals(parser.getName())) {
							appInfo.setIconUrl(parser.nextText());
						}
						if (BannerCache.TAG_ACTION.equals(parser.getName())) {
							appInfo.setAction(parser.nextText());
						}
						if (BannerCache.TAG_NAME.equals(parser.getName())) {
							appInfo.setName(parser.nextText());
						}
						if (BannerCache.TAG_BRIEF.equals(parser.getName())) {
							appInfo.setBrief(parser.nextText());
						}
						if (BannerCache.TAG_KEY.equals(parser.getName())) {
							appInfo.setKey(parser.nextText());
						}
						if (BannerCache.TAG_TYPE.equals(parser.getName())) {
							appInfo.setType(parser.nextText());
						}
						if (BannerCache.TAG_MIME_TYPE.equals(parser.getName())) {
							appInfo.setMimeType(parser.nextText());
						}
						if (BannerCache.TAG_PARAMS.equals(parser.getName())) {
							appInfo.setParams(parser.nextText());
						}
						if (BannerCache.TAG_EXTRAS.equals(parser.getName())) {
							appInfo.setExtras(parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (BannerCache.TAG_ITEM.equals(parser.getName())
							&& appInfo != null) {
						// Items without a key are never added, and since appInfo is cleared only
						// here, a keyless item's object stays current until the next item tag
						// replaces it. The icon is loaded through BannerCache only when an icon
						// URL is present.
						if (!PrefsHelper.isEmpty(appInfo.getKey())) {
							String assetMD5 = StringTable.decode("");
							String iconURL = appInfo.getIconUrl();
							if (!PrefsHelper.isEmpty(iconURL)) {
								BannerCache cache = BannerCache
										.getInstance(context);
								Bitmap bitmap = cache.loadIcon(context, iconURL,
										appInfo.getKey(), assetMD5);
								appInfo.setIcon(bitmap);
							}
							list.add(appInfo);
							appInfo = null;
						}
					}
					break;
				default:
					break;
				}
				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Runs AppListLoader, which fetches and parses the list in the background and sets appList
	 * when it finishes.
	 */
	protected void loadAppList() {
		new AppListLoader(this).execute(new Void[0]);
	}

	/**
	 * Opens the link through the chooser when cached apps of the given type exist; otherwise it
	 * starts a direct intent for the action URI.
	 */
	protected void openByType(final Context context, String key, String action,
			boolean autoOpen) {
		boolean show = false;
		// The loader finishes asynchronously, so this call still sees the empty list and takes the
		// direct-intent path; later calls can use the loaded list.
		if (appList == null || appList.size() == 0) {
			new AppListLoader(this).execute(new Void[0]);
		}
		if (appList != null && appList.size() > 0) {
			List list = new ArrayList();
			for (int i = 0; i < appList.size(); i++) {
				AppInfo appInfo = (AppInfo) appList.get(i);
				// Matching is exact string equality between the key and each AppInfo's type.
				if (key.equals(appInfo.getType())) {
					list.add(appInfo);
				}
			}
			if (list == null || list.size() <= 0) {
				show = true;
			} else {
				showChooser(context, list, action, autoOpen);
				show = false;
			}
		} else {
			show = true;
		}
		// Used when the list is missing or no app matched. The MIME prefix is added only when the
		// key equals the compared value; otherwise only the URI is set.
		if (show) {
			Intent intent = new Intent(
					"");
			if ("".equals(key)) {
				String type = mimeType
						+ "";
				intent.setDataAndType(Uri.parse(action), type);
			} else {
				intent.setData(Uri.parse(action));
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
