/*
 * Process-wide singleton that fetches the app list and the user's points as GET requests carrying
 * the same app, channel and user query. init must run first to set appId and channel, and
 * setUserId before requests, since token() reads all three at call time. getAdList and refresh
 * block the caller, including one icon download per listed item, while requestPoints starts its
 * own thread and posts the outcome to the main thread. The last list sits in the static
 * cachedItems.
 */
package com.meldenor.appchooser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/*
 * 应用列表与积分：按应用编号、渠道和用户编号向服务请求。
 * 应用列表为 XML（标签见 TAG_*），积分为 JSON {"currency":"...","points":n}。
 * 积分回调在主线程上执行。
 */
public class BannerCache {
	// 应用列表 XML 的标签
	public static final String TAG_ITEM = "Item";
	public static final String TAG_KEY = "Key";
	public static final String TAG_PACKAGE_NAME = "PackageName";
	public static final String TAG_NAME = "Name";
	public static final String TAG_BRIEF = "Brief";
	public static final String TAG_ICON_URL = "IconUrl";
	public static final String TAG_DOWNLOAD_URL = "DownloadUrl";
	public static final String TAG_ACTION = "Action";
	public static final String TAG_TYPE = "Type";
	public static final String TAG_MIME_TYPE = "MimeType";
	public static final String TAG_PARAMS = "Params";
	public static final String TAG_EXTRAS = "Extras";
	public static final String TAG_POINTS = "Points";
	public static final String TAG_SIZE = "Size";
	public static final String TAG_APP_TYPE = "AppType";

	static final int DEFAULT_TEXT_COLOR = Color.WHITE; // 默认文字颜色
	static final int DEFAULT_BG_COLOR = Color.argb(255, 60, 60, 60); // 默认背景颜色

	/**
	 * refresh clears this to false after reloading the list.
	 */
	static boolean needsRefresh = false; // 横幅是否需要刷新列表
	/**
	 * Static, so it outlives any instance; null after a failed fetch or close.
	 */
	static List<AppInfo> cachedItems; // 最近一次取得的列表
	static SharedPreferences prefs;

	private static BannerCache instance;

	private final Context context;
	private final HttpClient client = new HttpClient();
	/**
	 * Bound to the main looper so points callbacks run on the UI thread whichever thread made the
	 * request.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String appId;
	private String channel;
	private String userId;

	/**
	 * Keeps the application context, so the singleton holds no reference to an activity.
	 */
	private BannerCache(Context context) {
		this.context = context.getApplicationContext();
	}

	public static void init(String appId, String channel, Context context) {
		BannerCache cache = getInstance(context);
		cache.appId = appId;
		cache.channel = channel;
	}

	/**
	 * The first caller's context is the one kept; later contexts are ignored until close clears
	 * the instance.
	 */
	public static synchronized BannerCache getInstance(Context context) {
		if (instance == null) instance = new BannerCache(context);
		return instance;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	// 请求参数
	private String token() {
		// Values are joined as given, without URL encoding, and an unset field appears as the text
		// null, e.g. app_id=A&channel=C&user_id=null.
		return "app_id=" + appId + "&channel=" + channel + "&user_id=" + userId;
	}

	/*
	 * 在后台线程查询积分，结果在主线程回调。
	 */
	public void requestPoints(final PointsNotifier notifier) {
		new Thread() {
			public void run() {
				// HttpClient returns an empty string on failure, which JSONObject rejects, so
				// network errors also end in getUpdatePointsFailed.
				String response = client.request(StringTable.baseUrl() + StringTable.pointsPath(), token());
				try {
					JSONObject json = new JSONObject(response);
					final String currency = json.getString("currency");
					final int points = json.getInt("points");
					handler.post(new Runnable() {
						public void run() {
							notifier.getUpdatePoints(currency, points);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						public void run() {
							notifier.getUpdatePointsFailed(e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	/*
	 * 取应用列表（阻塞，需在后台线程调用）。
	 */
	public List<AppInfo> getAdList() {
		cachedItems = getItems();
		return cachedItems;
	}

	final void refresh() {
		cachedItems = getItems();
		needsRefresh = false;
	}

	/*
	 * 请求并解析应用列表；请求失败时返回 null，没有 Key 的条目不收。
	 */
	final List<AppInfo> getItems() {
		String response = client.request(StringTable.baseUrl() + StringTable.listPath(), token());
		// An empty or whitespace-only response, which is how HttpClient reports failure, gives
		// null rather than an empty list.
		if (PrefsHelper.isEmpty(response)) return null;
		List<AppInfo> list = new ArrayList<AppInfo>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(response));
			AppInfo appInfo = null;
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					// A new Item start discards any unfinished entry; child tags outside an Item
					// are skipped because appInfo is null.
					if (TAG_ITEM.equals(tag)) appInfo = new AppInfo();
					else if (appInfo != null) {
						if (TAG_KEY.equals(tag)) appInfo.setKey(parser.nextText());
						else if (TAG_PACKAGE_NAME.equals(tag)) appInfo.setPackageName(parser.nextText());
						else if (TAG_NAME.equals(tag)) appInfo.setName(parser.nextText());
						else if (TAG_BRIEF.equals(tag)) appInfo.setBrief(parser.nextText());
						else if (TAG_ICON_URL.equals(tag)) appInfo.setIconUrl(parser.nextText());
						else if (TAG_DOWNLOAD_URL.equals(tag)) appInfo.setDownloadUrl(parser.nextText());
						else if (TAG_ACTION.equals(tag)) appInfo.setAction(parser.nextText());
						else if (TAG_TYPE.equals(tag)) appInfo.setType(parser.nextText());
						else if (TAG_MIME_TYPE.equals(tag)) appInfo.setMimeType(parser.nextText());
						else if (TAG_PARAMS.equals(tag)) appInfo.setParams(parser.nextText());
						else if (TAG_EXTRAS.equals(tag)) appInfo.setExtras(parser.nextText());
						else if (TAG_POINTS.equals(tag)) appInfo.setPoints(Integer.parseInt(parser.nextText().trim()));
						else if (TAG_SIZE.equals(tag)) appInfo.setSize(parser.nextText());
						else if (TAG_APP_TYPE.equals(tag)) appInfo.setAppType(parser.nextText());
					}
				} else if (type == XmlPullParser.END_TAG && TAG_ITEM.equals(parser.getName()) && appInfo != null) {
					if (!PrefsHelper.isEmpty(appInfo.getKey())) {
						if (!PrefsHelper.isEmpty(appInfo.getIconUrl())) {
							// The icon is fetched synchronously here, so each item with an icon
							// adds a network round trip before parsing continues.
							appInfo.setIcon(loadIcon(context, appInfo.getIconUrl(), appInfo.getKey(), ""));
						}
						list.add(appInfo);
					}
					// Reset so tags after this item's end are not applied to it.
					appInfo = null;
				}
				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse error, including a non-numeric Points value, discards every item already
			// read.
			return null;
		}
		return list;
	}

	/*
	 * 下载图标；失败时返回 null。
	 */
	final Bitmap loadIcon(Context context, String iconUrl, String key, String md5) {
		try {
			InputStream in = new URL(iconUrl).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 以浏览器等打开地址
	final void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Needed because the context may be the application context, which can only start
		// activities in a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Drops the instance and the list; the next getInstance builds a fresh object whose appId,
	 * channel and user stay unset until init and setUserId run again.
	 */
	public void close() {
		cachedItems = null;
		instance = null;
	}
}
