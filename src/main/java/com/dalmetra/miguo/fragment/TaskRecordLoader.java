/*
 * Fetches one page of task records, then URL-decodes and decrypts it. The records are appended to
 * recordPages, which keeps earlier pages. All records gathered so far are sorted and regrouped
 * into recordItems, one map per date with "LIST", "TITLE" and "SIZE" keys. Message 2 means data is
 * ready, 1 means no more records, and 0 means an empty response or an exception.
 */
package com.dalmetra.miguo.fragment;

import android.text.TextUtils;

import com.dalmetra.miguo.model.ProductInfo;
import com.dalmetra.miguo.net.HttpClient;
import com.dalmetra.miguo.util.DateComparator;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.EncryptUtil;
import com.dalmetra.miguo.util.TimeUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class TaskRecordLoader implements Runnable {
	final TaskFragment fragment;
	TaskRecordLoader(TaskFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void run() {
		String url = fragment.getTaskListUrl();
		DebugLog.info("getTaskRecordList url", url);
		try {
			if(url == null)
				return;
			String response = HttpClient.createDefault().get(fragment.context, url);
			if(!TextUtils.isEmpty(response)) {
				DebugLog.info("getTaskRecordList onResponse", response);
				String jsonString = URLDecoder.decode( response , "utf-8" );
				JSONObject responseJsonObject = new JSONObject(EncryptUtil.decrypt(jsonString));
				DebugLog.info("getTaskRecordList onResponse", responseJsonObject.toString());
				JSONArray array = responseJsonObject.optJSONArray("tasks");
				if(array != null && array.length() > 0){
					int received = array.length();
					for(int i=0;i<array.length();i++) {
						JSONObject json = array.optJSONObject(i);
						ProductInfo item = new ProductInfo();
						// task_time arrives in seconds and is stored in milliseconds, which
						// formatDate then turns into the grouping text.
						item.timestamp = json.optLong("task_time") * 1000;
						item.price = json.optDouble("task_price");
						item.taskName = json.optString("task_name");
						item.iconUrl = json.optString("task_icon");
						item.detail = json.optString("task_detail");
						item.date = TimeUtils.formatDate(item.timestamp);
						fragment.recordPages.add(item);
					}
					// Grouping only merges adjacent records with equal date, so records of one
					// date must be adjacent after this sort.
					Collections.sort(fragment.recordPages, new DateComparator());
					// Regrouping covers every accumulated page, so recordItems is rebuilt from
					// scratch.
					fragment.recordItems.clear();
					// group the sorted records by their date text
					HashMap<String, Object> map = null;
					List<ProductInfo> items = null;
					String date = "";
					for(int i=0;i<fragment.recordPages.size();i++) {
						ProductInfo info = fragment.recordPages.get(i);
						// For dates A, A, B: at i=2 the date changes, so group A with two records
						// is stored. Because i=2 is also the last index, group B with one record
						// is stored too. A single record opens and stores its group in the same
						// pass.
						if(!date.equals(info.date)) {
							// At i=0 there is no open group yet (map is null), so nothing is
							// stored.
							if(i !=0){
								map.put("LIST", items);
								map.put("TITLE", date);
								map.put("SIZE", items.size());
								fragment.recordItems.add(map);
							}
							date = info.date;
							map = new HashMap();
							items = new ArrayList<ProductInfo>();
							items.add(info);
						} else {
							items.add(info);
						}
						if(i == fragment.recordPages.size() - 1) {
							map.put("LIST", items);
							map.put("TITLE", date);
							map.put("SIZE", items.size());
							fragment.recordItems.add(map);
						}
					}
					// A page shorter than PAGE_SIZE is the last one, so 2 shows the data and then
					// 1 marks the list as ended.
					if(received < TaskFragment.PAGE_SIZE){
						fragment.uiHandler.sendEmptyMessage(2);
						fragment.uiHandler.sendEmptyMessage(1);
					}else{
						fragment.uiHandler.sendEmptyMessage(2);
					}
				}else{
					// An empty or missing "tasks" array posts only 1, so no regrouped data is
					// shown.
					fragment.uiHandler.sendEmptyMessage(1);
				}

			}else {
				fragment.uiHandler.sendEmptyMessage(0);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			fragment.uiHandler.sendEmptyMessage(0);
		}
	}

}
