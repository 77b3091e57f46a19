/*
 * Adapter for the chooser ListView that builds one row per AppInfo: the icon on the left, and the
 * name with a one-line brief to its right, centred vertically. Sizes and padding follow the same
 * screen-size buckets as AppChooser.buildDialogView.
 */
package com.meldenor.appchooser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

class AppListAdapter extends BaseAdapter {

	final AppChooser appChooser;
	Context context;
	List apps;
	String installedPackages = "";

	public AppListAdapter(AppChooser appChooser, Context context, List apps,
			String installedPackages) {
		this.appChooser = appChooser;
		this.context = context;
		this.apps = apps;
		this.installedPackages = installedPackages;
	}

	public int getCount() {
		return apps.size();
	}

	public Object getItem(int position) {
		return apps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	//获取每个app的显示列表
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout = new LinearLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		AppInfo appInfo = (AppInfo) apps.get(position);
		RelativeLayout relativeLayout = new RelativeLayout(context);
		ImageView imageView = new ImageView(context);
		// The text layout's RIGHT_OF rule refers to this id, so the two must stay in step.
		imageView.setId(1);
		TextView name = new TextView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		params.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		imageView.setImageDrawable(new BitmapDrawable(appInfo.getIcon()));
		name.setText(appInfo.getName());
		// Only row 0 is checked, which relies on showChooser placing installed apps at the front.
		// If that row's package is installed, extra text is appended to its name.
		if (position == 0 && (";" + installedPackages).contains(";" + appInfo.getPackageName() + ";")) {
			name.setText(appInfo.getName()
					+ "");
		}
		name.setTextColor(Color.BLACK);
		TextView brief = new TextView(context);
		brief.setText(" " + appInfo.getBrief());
		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setGravity(Gravity.CENTER_VERTICAL);
		int phoneSize = DeviceInfo.getScreenSize(context);
		// The 720 bucket has no branch here and falls into the default 75 px icon size.
		if (phoneSize == 240) {
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(35, 35));
			relativeLayout.setPadding(7, 0, 0, 0);
			imageView.setPadding(2, 2, 2, 2);
			name.setPadding(5, 0, 0, 0);
			brief.setPadding(5, 0, 0, 0);
		} else if (phoneSize == 320) {
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(55, 55));
			relativeLayout.setPadding(10, 0, 0, 0);
			imageView.setPadding(4, 4, 4, 4);
			name.setPadding(5, 0, 0, 0);
			brief.setPadding(7, 0, 0, 0);
		} else if (phoneSize == 1080) {
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(120, 120));
			relativeLayout.setPadding(15, 0, 0, 0);
			imageView.setPadding(5, 5, 5, 5);
			name.setPadding(10, 0, 0, 0);
			brief.setPadding(10, 0, 0, 0);
		} else {
			//其它size，默认
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(75, 75));
			relativeLayout.setPadding(15, 0, 0, 0);
			imageView.setPadding(5, 5, 5, 5);
			name.setPadding(10, 0, 0, 0);
			brief.setPadding(10, 0, 0, 0);
		}
		textLayout.addView(name);
		textLayout.addView(brief);
		relativeLayout.addView(imageView);
		relativeLayout.addView(textLayout, params);
		layout.addView(relativeLayout);
		return layout;
	}

}
