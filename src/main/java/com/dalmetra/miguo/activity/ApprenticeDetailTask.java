package com.dalmetra.miguo.activity;

import android.text.TextUtils;

import com.dalmetra.miguo.model.ItemInfo;
import com.dalmetra.miguo.net.HttpClient;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.EncryptUtil;
import com.dalmetra.miguo.util.TimeUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches one page of
 * apprentices (api2/appren_list), appends them to incomeList and regroups all rows by date into
 * groupList (LIST, TITLE, SIZE). Posts 2 when groups are ready, 1 after a short or empty page, 0
 * on an empty response or an exception. The adapter reads packName as the state text,
 * downloadUrl as the face and desc as the client icon; count 3 marks the state.
 */
class ApprenticeDetailTask implements Runnable {
	final ApprenticeDetailActivity activity;

	ApprenticeDetailTask(ApprenticeDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String url = activity.buildUrl();
		DebugLog.info("getApprenticeDetail url", url);
		try {
			String response = HttpClient.createDefault().get(activity.mContext, url);
			if (!TextUtils.isEmpty(response)) {
				DebugLog.info("getApprenticeDetail onResponse", response);
				response = URLDecoder.decode(response, "utf-8");
				JSONObject json = new JSONObject(EncryptUtil.decrypt(response));
				DebugLog.info("getApprenticeDetail onResponse", json.toString());
				JSONArray array = json.optJSONArray("appren_list");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.optJSONObject(i);
						ItemInfo info = new ItemInfo();
						// appren_time is in seconds
						info.timestamp = item.optLong("appren_time") * 1000;
						info.title = item.optString("appren_name");
						info.price = item.optDouble("appren_price");
						info.stateText = item.optString("appren_state");
						info.status = item.optInt("appren_status");
						info.avatarUrl = item.optString("appren_face");
						info.clientIconUrl = item.optString("appren_client");
						activity.incomeList.add(info);
					}
					// Rows come newest first, so rows of one date are adjacent; a new date closes
					// the group before it.
					activity.groupList.clear();
					HashMap<String, Object> map = null;
					ArrayList<ItemInfo> list = null;
					String date = "";
					for (int i = 0; i < activity.incomeList.size(); i++) {
						ItemInfo info = activity.incomeList.get(i);
						String itemDate = TimeUtils.formatDate(info.timestamp);
						if (!date.equals(itemDate)) {
							if (i != 0) {
								map.put("LIST", list);
								map.put("TITLE", date);
								map.put("SIZE", list.size());
								activity.groupList.add(map);
							}
							date = itemDate;
							map = new HashMap<String, Object>();
							list = new ArrayList<ItemInfo>();
						}
						list.add(info);
						if (i == activity.incomeList.size() - 1) {
							map.put("LIST", list);
							map.put("TITLE", date);
							map.put("SIZE", list.size());
							activity.groupList.add(map);
						}
					}
					activity.handler.sendEmptyMessage(2);
					if (array.length() < ApprenticeDetailActivity.PAGE_SIZE) {
						activity.handler.sendEmptyMessage(1);
					}
				} else {
					activity.handler.sendEmptyMessage(1);
				}
			} else {
				activity.handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			activity.handler.sendEmptyMessage(0);
		}
	}
}
