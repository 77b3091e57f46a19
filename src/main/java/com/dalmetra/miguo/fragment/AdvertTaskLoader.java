/*
 * Fetches the advert task list from the fragment's ad URL, then URL-decodes and decrypts the
 * response and parses it as JSON. Each entry is filtered and turned into an AdTaskItem with
 * display tags, and is appended to the fragment's ownAdItems. displayItems is then built according
 * to the taskOrder setting, and the Waps and Dianjoy list loads are started. The outcome is posted
 * to uiHandler: 5 when the list was built, 4 when the JSON has no "list" array, and 3 for an empty
 * response or any exception. These codes match the task-list cases of TaskStateHandler.
 */
package com.dalmetra.miguo.fragment;

import android.text.TextUtils;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.model.AdTaskItem;
import com.dalmetra.miguo.model.ColoredText;
import com.dalmetra.miguo.net.HttpClient;
import com.dalmetra.miguo.util.AppInstallChecker;
import com.dalmetra.miguo.util.CounterStore;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.EncryptUtil;
import com.dalmetra.miguo.util.ItemOrderComparator;
import com.dalmetra.miguo.util.TimeUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

class AdvertTaskLoader implements Runnable {

	final TaskFragment fragment;
	AdvertTaskLoader(TaskFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void run() {
		// Refreshed before the loop, because filtered entries are dropped when their package is in
		// this list.
		fragment.uninstalledPackages = TaskDatabase.getUninstallList(fragment.context);
		String url = fragment.getAdUrl();
		DebugLog.info("getAdvertTask url", url);
		try {
			// A null URL returns without posting any message and without loading the other ad
			// lists.
			if (url == null)
				return;
			String response = HttpClient.createDefault().get(fragment.context, url);

			if (!TextUtils.isEmpty(response)) {
				DebugLog.info("getAdvertTask onResponse", response);
				String jsonString = URLDecoder.decode(response, "utf-8");
				JSONObject responseJsonObject = new JSONObject(EncryptUtil.decrypt(jsonString));
				DebugLog.info("getAdvertTask onResponse",responseJsonObject.toString());
				JSONArray array = responseJsonObject.optJSONArray("list");
				// Packages in this list pass only through the type-8 daily gate below.
				ArrayList<String> packs = TaskDatabase.getAdPackagesInStates(fragment.context);
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						AdTaskItem item = new AdTaskItem();
						item.ad_packname = json.optString("ad_packname");
						// The package name keys every database lookup and counter below, so
						// entries without one are skipped.
						if(TextUtils.isEmpty(item.ad_packname)) {
							continue;
						}
						if(packs.contains(item.ad_packname)) {
							// known packages only come back as type 8 tasks, once a day
							if(json.optInt("ad_op_type") != 8) {
								continue;
							}
							int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
							int month = Calendar.getInstance().get(Calendar.MONTH);
							// Calendar.MONTH is zero-based: on the fifth day of the third month,
							// month is 2 and day is 5. The entry survives only when both stored
							// counters, read with these values as the third argument, equal 2 and
							// 5.
							if(CounterStore.getCount(fragment.context, "qun_month" + item.ad_packname, month) != month || CounterStore.getCount(fragment.context, "qun_day" + item.ad_packname, day) != day) {
								continue;
							}
						}
						if(json.has("ad_app_filter")) {
							item.ad_app_filter = json.optBoolean("ad_app_filter");	
						} 		
						// ad_app_filter keeps its AdTaskItem default unless the JSON carries the
						// key. Only filtered items are dropped for being listed in uninstalledPackages, or
						// for being installed without a local task record.
						if(fragment.uninstalledPackages.contains(item.ad_packname) && item.ad_app_filter) {
							continue;
						}
						// The installed check applies only to packages with no local task record.
						// With a record, an installed app is still listed.
						if(TaskDatabase.getAdTask(fragment.context, item.ad_packname) == null) {
							if(AppInstallChecker.isInstalled(fragment.context, item.ad_packname) && item.ad_app_filter) {
								continue;
							}
						}
						item.ad_op_type = json.optInt("ad_op_type");
						// optInt gives 0 when the key is missing, so such entries count as type 1.
						// Types above 9 are dropped, while negative values pass.
						if (item.ad_op_type == 0) {
							item.ad_op_type = 1;
						}
						if (item.ad_op_type > 9) {
							continue;
						}
						item.ad_id = json.optString("ad_id");
						// Only the text fields are URL-decoded. IDs, URLs and numbers are taken as
						// they are.
						item.ad_adwords = URLDecoder.decode(json.optString("ad_adwords"), "utf-8");
						item.ad_download = URLDecoder.decode(json.optString("ad_download"), "utf-8");
						item.ad_icon = json.optString("ad_icon");
						item.ad_image_url = json.optString("ad_image_url");
						item.ad_itunes_id = json.optLong("ad_itunes_id");
						item.ad_lad = json.optInt("ad_lad");
						item.ad_name = URLDecoder.decode(json.optString("ad_name"), "utf-8");
						item.ad_num = json.optString("ad_num");
						item.ad_remain = json.optString("ad_remain");
						item.ad_points = json.optString("ad_points");
						item.ad_price = json.optDouble("ad_price");
						item.ad_rapidactivation = json.optInt("ad_rapidactivation");
						item.ad_searchword = URLDecoder.decode(json.optString("ad_searchword"), "utf-8");
						item.ad_size = json.optDouble("ad_size");
						item.ad_sort_name = URLDecoder.decode(json.optString("ad_sort_name"), "utf-8");
						item.ad_tip = URLDecoder.decode(json.optString("ad_tip"), "utf-8");
						item.ad_type = json.optInt("ad_type");
						if (item.ad_type == 0) {
							item.ad_type = 1;
						}
						item.ad_task_time = json.optLong("ad_time_open");
						
						// The server sends seconds and these fields hold milliseconds (60 becomes
						// 60000), so they can be compared with System.currentTimeMillis below.
						item.ad_begin_time = json.optLong("ad_begin_time") * 1000;
						item.ad_end_time = json.optLong("ad_end_time") * 1000;
						if(json.has("id_int")){
							item.id_int = json.optString("id_int");
						}
						item.isAD = true;
						item.isSelf = true;
						// A positive begin time marks a timed task, which also gets a time tag.
						// Otherwise only the remaining-count tag is added.
						if(item.ad_begin_time > 0) {
							// optString gives "" for a missing ad_remain, and parseInt then
							// throws. That ends the whole load in the catch block, not just this
							// entry.
							int remain = Integer.parseInt(item.ad_remain);
							// A remaining count above 100000 (for example 250000) shows the search
							// word or a "more" text instead of a number. This branch adds no time
							// tag and never sets isEnd.
							if (remain > 100000){
								if(json.has("ad_searchword")){
									item.tags.add(new ColoredText(item.ad_searchword,true));
								}else{
									item.tags.add(new ColoredText(fragment.getString(R.string.more_more_num)));
								}
							}else {
								if(remain > 0){
									item.tags.add(new ColoredText(fragment.getString(R.string.task_num, remain),true));
								}else {
									item.tags.add(new ColoredText(fragment.getString(R.string.task_num, remain)));
									item.isEnd = true;
								}
								// Before the begin time the tag shows the start time, before the
								// end time it shows the end time, and after that the task is
								// marked ended.
								if(System.currentTimeMillis() < item.ad_begin_time) {
									String s = TimeUtils.formatRaw(item.ad_begin_time) + fragment.context.getString(R.string.task_start_after_get);
									item.tags.add(new ColoredText(s,true));
								} else if(System.currentTimeMillis() < item.ad_end_time) {
									String s = TimeUtils.formatRaw(item.ad_end_time) + fragment.context.getString(R.string.task_end_time);
									item.tags.add(new ColoredText(s, true));
								} else {
									item.tags.add(new ColoredText(fragment.getString(R.string.task_end)));
									item.isEnd = true;
								}
							}
						} else {
							int remain = Integer.parseInt(item.ad_remain);
							if (remain > 100000){
								if(json.has("ad_searchword")){
									// Unlike the timed branch, this search-word tag is built
									// without the second constructor argument.
									item.tags.add(new ColoredText(item.ad_searchword));
								}else{
									item.tags.add(new ColoredText(fragment.getString(R.string.more_more_num)));
								}
							}else if(remain > 0){
								item.tags.add(new ColoredText(fragment.getString(R.string.task_num, remain),true));
							} else {
								item.tags.add(new ColoredText(fragment.getString(R.string.task_num, remain)));
								item.isEnd = true;
							}
						}
						
						// Operation types 3 and 4 get one extra fixed-text tag.
						if(item.ad_op_type == 3 || item.ad_op_type == 4) {
							ColoredText text = new ColoredText("需审核", true);
							item.tags.add(text);
						}
						
						// grey out the tags of finished tasks
						if(item.isEnd) {
							ArrayList<ColoredText> tags = item.tags;
							if(tags != null && tags.size() > 0) {
								for(int index=0;index<tags.size();index++){
									ColoredText tag = tags.get(index);
									tag.setColor(0xFF666666);
								}
							}
						}
						// ownAdItems is not cleared in this method, so each run appends to
						// whatever it already holds.
						fragment.ownAdItems.add(item);
					}
					Collections.sort(fragment.ownAdItems, new ItemOrderComparator());
					fragment.displayItems.clear();
					// Code 6 adds the own ads, 4 adds only the first taskItems entry, and 1 and 7
					// set the Waps and Dianjoy flags. Any other code is ignored. With no order
					// configured, all own ads and all taskItems are added and neither flag is set.
					int[] taskOrder = CashApplication.getInstance().getSettings().taskOrder;
					if(taskOrder != null && taskOrder.length > 0) {
						for(int i=0;i<taskOrder.length;i++) {
							int type = taskOrder[i];
							if(type == 6) {
								fragment.displayItems.addAll(fragment.ownAdItems);
							}else if(type == 1) {
								fragment.wapsEnabled = true;
							}else if(type == 4) {
								// Needs taskItems to be non-empty. An empty list throws and sends
								// the run to the catch block.
								fragment.displayItems.add(fragment.taskItems.get(0));
							} else if(type == 7) {
								fragment.dianjoyEnabled = true;
							}
						}
					}else {
						fragment.displayItems.addAll(fragment.ownAdItems);
						fragment.displayItems.addAll(fragment.taskItems);
					}
					// The flags are fragment fields that this method sets but never clears, so a
					// flag set on an earlier run still triggers a load.
					if(fragment.wapsEnabled) {
						fragment.loadWapsList();
					}
					if(fragment.dianjoyEnabled) {
						fragment.loadDianjoyList(fragment.context, fragment.startIndex, fragment.pageLimit);
					}
					fragment.updateTaskStates(false);
					// The final sort reorders the whole list, so taskOrder decides which items are
					// included rather than their final order.
					Collections.sort(fragment.displayItems, new ItemOrderComparator());
					fragment.uiHandler.sendEmptyMessage(5);
				} else {
					// Without a "list" array both external lists are loaded regardless of the
					// flags.
					fragment.loadWapsList();
					fragment.loadDianjoyList(fragment.context, fragment.startIndex, fragment.pageLimit);
					fragment.uiHandler.sendEmptyMessage(4);
				}

			}else{
				fragment.loadWapsList();
				fragment.loadDianjoyList(fragment.context, fragment.startIndex, fragment.pageLimit);
				fragment.uiHandler.sendEmptyMessage(3);
			}
			
		}catch(final Exception e){
			e.printStackTrace();
			fragment.loadWapsList();
			fragment.loadDianjoyList(fragment.context, fragment.startIndex, fragment.pageLimit);
			fragment.uiHandler.sendEmptyMessage(3);
		}
	}


}
