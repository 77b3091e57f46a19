package com.dalmetra.miguo.activity;

import android.text.TextUtils;

import com.dalmetra.miguo.model.InfoEntry;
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
 * commission records (api2/appren_income), appends them to records and regroups all records by
 * date into groupList (LIST, TITLE, SIZE). Posts 2 when groups are ready, 1 after a short or
 * empty page, 0 on an empty response or an exception.
 */
class CommissionDetailTask implements Runnable {
	final CommissionDetailActivity activity;

	CommissionDetailTask(CommissionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String url = activity.buildListUrl();
		DebugLog.info("getCommissionDetail url", url);
		try {
			String response = HttpClient.createDefault().get(activity.context, url);
			if (!TextUtils.isEmpty(response)) {
				DebugLog.info("getCommissionDetail onResponse", response);
				response = URLDecoder.decode(response, "utf-8");
				JSONObject json = new JSONObject(EncryptUtil.decrypt(response));
				DebugLog.info("getCommissionDetail onResponse", json.toString());
				JSONArray array = json.optJSONArray("income_list");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.optJSONObject(i);
						InfoEntry info = new InfoEntry();
						// income_time is in seconds
						info.timestamp = item.optLong("income_time") * 1000;
						info.title = item.optString("income_name");
						info.price = item.optDouble("income_price");
						info.iconUrl = item.optString("income_icon");
						activity.records.add(info);
					}
					// Records come newest first, so rows of one date are adjacent; a new date
					// closes the group before it.
					activity.groupList.clear();
					HashMap<String, Object> map = null;
					ArrayList<InfoEntry> list = null;
					String date = "";
					for (int i = 0; i < activity.records.size(); i++) {
						InfoEntry info = activity.records.get(i);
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
							list = new ArrayList<InfoEntry>();
						}
						list.add(info);
						if (i == activity.records.size() - 1) {
							map.put("LIST", list);
							map.put("TITLE", date);
							map.put("SIZE", list.size());
							activity.groupList.add(map);
						}
					}
					activity.handler.sendEmptyMessage(2);
					if (array.length() < CommissionDetailActivity.PAGE_SIZE) {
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
