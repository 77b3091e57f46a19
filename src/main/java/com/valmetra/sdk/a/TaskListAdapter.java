/*
 * Backs a list view with TaskItem rows, each showing the item's Chinese or English title according
 * to the configured current language. Row views are inflated once and reused through a ViewHolder
 * kept in the view's tag.
 */
package com.valmetra.sdk.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmetra.sdk.R;
import com.valmetra.sdk.b.TaskItem;
import com.valmetra.sdk.util.AppConfig;

import java.util.List;

public class TaskListAdapter extends BaseAdapter {
	private List<TaskItem> items;
	private Context context;

	public TaskListAdapter(Context context, List<TaskItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so an item's id shifts when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view already carries its holder in its tag, so inflation and view lookup
		// happen only for new rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adwall_showpoplist, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			// 找对象
			holder.textView = (TextView) convertView
					.findViewById(R.id.textview);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 赋值
			if (AppConfig.currentLanguage.equals(AppConfig.CHINESE)) {
				holder.textView.setText(items.get(position).getTitleZh());
			}else{
				holder.textView.setText(items.get(position).getTitleEn());
			}

		return convertView;
	}

	private final class ViewHolder {
		TextView textView;
	}
}
