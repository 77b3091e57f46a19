/*
 * Sets up process-wide state when the app starts, and other code reads that state through the
 * static instance. onCreate reads the device id and exits the process unless debug logging is on
 * or the id's MD5 equals a fixed digest. It then publishes the instance and reads the channel from
 * the installed package file, using "default" when the result is empty or reading throws
 * IOException. Next it hands the channel to the analytics config and creates the task starter.
 */
package com.dalmetra.miguo.application;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.dalmetra.miguo.model.AppConfig;
import com.dalmetra.miguo.model.ConfigItem;
import com.dalmetra.miguo.model.DataHelper;
import com.dalmetra.miguo.task.TaskStarter;
import com.dalmetra.miguo.util.ChannelReader;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.DeviceInfo;
import com.dalmetra.miguo.util.DigestUtils;
import com.umeng.analytics.AnalyticsConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CashApplication extends Application {

	/**
	 * Assigned in onCreate only after the device check passes, so it stays null until then.
	 */
	public static CashApplication instance;

	private AppConfig settings = new AppConfig();
	private DataHelper dataHelper = new DataHelper();
	private ConfigItem signInfo;

	private String channel;
	private TaskStarter taskStarter;
	private ArrayList<String> pendingList = new ArrayList<String>();
	private String deviceId;

	public static synchronized CashApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		deviceId = DeviceInfo.getDeviceId(this);

		// Quit unless debugging is on or the hashed device id matches the expected one
		if (!DebugLog.enabled && !"924639ac2eae0506f04fc1577dcd472f".equalsIgnoreCase(DigestUtils.md5(deviceId))) {
			System.exit(0);
		}

		// Comes after the exit check, so getInstance returns null for any code that runs before
		// this point.
		instance = this;

		try {
			// getPackageCodePath names the installed package file, and the channel is read from
			// it. An empty result takes the same "default" fallback as an IOException.
			channel = ChannelReader.read(new File(getPackageCodePath()));
			if (TextUtils.isEmpty(channel)) {
				channel = "default";
			}
		} catch (IOException e) {
			e.printStackTrace();
			channel = "default";
		}

		Log.e("debug", "channel:" + channel);

		//umeng
		AnalyticsConfig.setAppkey(this, "YOUR_UMENG_APP_KEY");
		// The channel is never empty here, because both failure paths above substitute "default".
		AnalyticsConfig.setChannel(channel);

		// Created last, so getTaskStarter returns null until onCreate has finished.
		taskStarter = new TaskStarter();
	}


	public TaskStarter getTaskStarter() {
		return taskStarter;
	}

	public AppConfig getSettings() {
		return settings;
	}

	public void setSettings(AppConfig settings) {
		this.settings = settings;
	}

	public ConfigItem getSignInfo() {
		return signInfo;
	}

	public void setSignInfo(ConfigItem signInfo) {
		this.signInfo = signInfo;
	}

	public DataHelper getDataHelper() {
		return dataHelper;
	}

	public void setDataHelper(DataHelper dataHelper) {
		this.dataHelper = dataHelper;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * Hands out the stored list itself, so changes made by callers change the shared state.
	 */
	public ArrayList<String> getPendingList() {
		return pendingList;
	}

	public void setPendingList(ArrayList<String> pendingList) {
		this.pendingList = pendingList;
	}

	public String getDeviceIdString() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
