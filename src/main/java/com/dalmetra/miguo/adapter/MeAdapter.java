/*
 * Turns a fixed array of titles into rows whose first two entries show extra text read from
 * application-wide state, while the rest show just a title and an arrow. Row views are recycled
 * through a ViewHolder stored as the view's tag. Each bind sets the secondary text and arrow
 * visibility explicitly, because a recycled row keeps whatever the previous position set.
 */
package com.dalmetra.miguo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.application.CashApplication;

/**
 * 
 * “我的”页面listview的适配器
 * 
 */
public class MeAdapter extends BaseAdapter
{
	private Context context;
	private String[] items;

	public MeAdapter(Context context, String[] items)
	{
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return items.length;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, boxed as an Integer, not the title string.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.me_item, parent, false);
			holder.titleView = (TextView) convertView.findViewById(R.id.me_item_name);
			holder.phoneView = (TextView) convertView.findViewById(R.id.me_item_phone);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.me_item_arrow);
			holder.iconView = (ImageView) convertView.findViewById(R.id.me_item_icon);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleView.setText(items[position]);
		// The icon is hidden on every row, whatever the position.
		holder.iconView.setVisibility(View.GONE);
		// Row 0 shows the saved phone and hides the arrow; with no phone it shows the bindphone_id
		// prompt with the arrow.
		if (position == 0)
		{
			String phone = CashApplication.getInstance().getSettings().phone;
			if (!TextUtils.isEmpty(phone))
			{
				holder.phoneView.setVisibility(View.VISIBLE);
				holder.arrowView.setVisibility(View.GONE);
				holder.phoneView.setText(phone);
			} else
			{
				holder.arrowView.setVisibility(View.VISIBLE);
				holder.phoneView.setVisibility(View.VISIBLE);
				holder.phoneView.setText(R.string.bindphone_id);
			}
		} else if (position == 1)
		{
			// Row 1 follows the same pattern with masterCode from the data helper, falling back to
			// the master_id prompt.
			String masterId = CashApplication.getInstance().getDataHelper().masterCode;
			if (!TextUtils.isEmpty(masterId))
			{
				holder.phoneView.setVisibility(View.VISIBLE);
				holder.phoneView.setText(masterId);
				holder.arrowView.setVisibility(View.GONE);
			} else
			{
				holder.arrowView.setVisibility(View.VISIBLE);
				holder.phoneView.setVisibility(View.VISIBLE);
				holder.phoneView.setText(R.string.master_id);
			}
		} else
		{
			// Every row from index 2 on shows only the arrow, no secondary text.
			holder.arrowView.setVisibility(View.VISIBLE);
			holder.phoneView.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder
	{
		private TextView titleView;
		private TextView phoneView;
		private ImageView arrowView;
		private ImageView iconView;
	}

}
