/*
 * Fetches one page of income records and appends them to the activity's shared incomeList. It then
 * rebuilds groupDataList by grouping the whole sorted list into per-date sections and signals the
 * handler. Each section is a map holding "LIST" (the records), "TITLE" (the date string) and
 * "SIZE" (the record count). Handler codes are 2 for data, 1 for no more data and 0 for an error.
 */
package com.dalmetra.miguo.activity;

import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dalmetra.miguo.model.DetailInfo;
import com.dalmetra.miguo.net.HttpClient;
import com.dalmetra.miguo.util.DateComparator;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.EncryptUtil;
import com.dalmetra.miguo.util.TimeUtils;

class IncomeDetailLoader implements Runnable {

    final IncomeDetailActivity activity;

    IncomeDetailLoader(IncomeDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // When this returns null, nothing is fetched and no message is sent.
        String url = this.activity.buildIncomeUrl();
        DebugLog.info("getIncomeDetail url", url);

        try {
            if (url != null) {
                HttpClient client = HttpClient.createDefault();
                String response = client.get(this.activity.context, url);

                if (!TextUtils.isEmpty(response)) {
                    DebugLog.info("getIncomeDetail onResponse", response);
                    response = URLDecoder.decode(response, "utf-8");
                    JSONObject responseJson = new JSONObject(EncryptUtil.decrypt(response));
                    DebugLog.info("getIncomeDetail onResponse", responseJson.toString());
                    JSONArray itemJSONArray = responseJson.optJSONArray("item_detail");
                    if (itemJSONArray != null && itemJSONArray.length() > 0) {
                        // Size of this page alone, kept to compare against PAGE_SIZE after
                        // grouping.
                        int length = itemJSONArray.length();
                        for (int i = 0; i < itemJSONArray.length(); i++) {
                            JSONObject itemJson = itemJSONArray.optJSONObject(i);
                            DetailInfo item = new DetailInfo();
                            // Server time is in seconds and is converted to milliseconds: 1500
                            // becomes 1500000.
                            item.timestamp = itemJson.optLong("task_time") * 1000;
                            item.price = itemJson.optDouble("task_price");
                            item.iconUrl = itemJson.optString("task_icon");
                            item.name = itemJson.optString("task_name");
                            // This formatted string is the key that decides which group a record
                            // joins.
                            item.date = TimeUtils.formatDate(item.timestamp);
                            this.activity.incomeList.add(item);
                        }
                        // The grouping loop below starts a new section whenever the date changes,
                        // so it relies on equal dates being adjacent after this sort.
                        Collections.sort(this.activity.incomeList, new DateComparator());
                        // Groups are recomputed from every record loaded so far, not just this
                        // page, so the old groups are dropped first.
                        this.activity.groupDataList.clear();
                        ArrayList<DetailInfo> tempList = null;
                        HashMap<String, Object> tempMap = null;
                        String groupTitle = "";
                        for (int i = 0; i < this.activity.incomeList.size(); i++) {
                            DetailInfo item = this.activity.incomeList.get(i);
                            // A new date closes the open group, except at i == 0 when none is open
                            // yet, and starts a fresh group with this record.
                            if (!groupTitle.equals(item.date)) {
                                if (i != 0) {
                                    tempMap.put("LIST", tempList);
                                    tempMap.put("TITLE", groupTitle);
                                    tempMap.put("SIZE", tempList.size());
                                    this.activity.groupDataList.add(tempMap);
                                }
                                groupTitle = item.date;
                                tempMap = new HashMap<String, Object>();
                                tempList = new ArrayList<DetailInfo>();
                                tempList.add(item);
                            } else {
                                tempList.add(item);
                            }
                            // The last record flushes whichever group is open. For dates A, A, B,
                            // index 2 closes group A with SIZE 2, and this check then adds group B
                            // with SIZE 1.
                            if (i == this.activity.incomeList.size() - 1) {
                                tempMap.put("LIST", tempList);
                                tempMap.put("TITLE", groupTitle);
                                tempMap.put("SIZE", tempList.size());
                                this.activity.groupDataList.add(tempMap);
                            }
                        }
                        // A page shorter than PAGE_SIZE means the server has nothing further. Both
                        // 2 (show data) and 1 (end footer) are sent, in that order.
                        if (length < IncomeDetailActivity.PAGE_SIZE) {
                            this.activity.handler.sendEmptyMessage(2);
                            this.activity.handler.sendEmptyMessage(1); // 显示没有跟多数据
                        } else {
                            this.activity.handler.sendEmptyMessage(2);
                        }
                    } else {
                        // The array is missing or empty.
                        this.activity.handler.sendEmptyMessage(1); // 显示没有跟多数据
                    }
                } else {
                    // An empty response body is treated as a request error.
                    this.activity.handler.sendEmptyMessage(0); // 显示错误界面
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.activity.handler.sendEmptyMessage(0); // 显示错误界面
        }
    }
}
