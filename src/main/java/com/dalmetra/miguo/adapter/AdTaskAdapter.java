/*
 * Feeds a ListView with task rows built from the adapter's own copy of AdTaskItem objects,
 * recycling row views through a ViewHolder kept as each row's tag. getView picks one of four
 * rendering paths: two matches of ad_name against string resources, then the isAD flag. It greys
 * out rows whose isEnd flag is set. For ad rows whose AD_type is not 3, the icon comes from
 * ImageLoader, and ended ads also pass an AdImageCallback that rounds a bitmap delivered later.
 */
package com.dalmetra.miguo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.model.AdTaskItem;
import com.dalmetra.miguo.model.ColoredText;
import com.dalmetra.miguo.util.BitmapDecoder;
import com.dalmetra.miguo.util.BitmapUtil;
import com.dalmetra.miguo.util.ImageLoader;
import com.dalmetra.miguo.view.CustomTabLayout;

import java.util.ArrayList;

public class AdTaskAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * The constructor and setAds copy the caller's elements into this list, so later changes to
	 * the caller's list do not reach the adapter; the item objects themselves are shared.
	 */
	private ArrayList<AdTaskItem> ads = new ArrayList<AdTaskItem>();

	/**
	 * Sets hide to true on every initial item, changing the caller's shared objects too; items
	 * passed later through setAds are left as they are.
	 */
	public AdTaskAdapter(Context context, ArrayList<AdTaskItem> ads)
	{
		this.context = context;
		this.ads.addAll(ads);
		for(AdTaskItem task : this.ads)
		{
			task.hide = true;
		}
	}

	/**
	 * Replaces the contents wholesale and redraws; a null argument throws from addAll after the
	 * list has already been cleared.
	 */
	public void setAds(ArrayList<AdTaskItem> ads)
	{
		this.ads.clear();
		this.ads.addAll(ads);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return ads.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getAd(position);
	}

	public AdTaskItem getAd(int position)
	{
		return ads.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so an item's id changes when setAds reorders or replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// With no recycled row, inflate one and cache its child views in a ViewHolder tag so
		// recycled calls skip the findViewById lookups.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_task_list, parent, false);
			holder.titleView = (TextView) convertView.findViewById(R.id.task_list_title_textview);
			holder.iconView = (ImageView) convertView.findViewById(R.id.task_list_icon_imageview);
			holder.scoreView = (TextView) convertView.findViewById(R.id.tv_advert_score_textview);
			holder.stateView = (TextView) convertView.findViewById(R.id.task_list_download_state_textview);
			holder.tagLayout = (CustomTabLayout) convertView.findViewById(R.id.task_list_floylayout);
			holder.greyView = convertView.findViewById(R.id.grey_view);
			holder.backgroundView = convertView.findViewById(R.id.item_bg);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		AdTaskItem task = ads.get(position);
		ArrayList<ColoredText> tags = task.tags;
		// Both branches set visibility because a recycled row still carries the previous item's
		// state.
		if (tags != null && tags.size() > 0)
		{
			holder.tagLayout.setVisibility(View.VISIBLE);
			holder.tagLayout.setTags(tags);
		} else
		{
			holder.tagLayout.setVisibility(View.GONE);
		}

		// Ended tasks get a grey overlay, detail-colored text and a grey background; the else
		// branch resets all four so a recycled grey row does not leak into an active item.
		if (task.isEnd)
		{
			holder.greyView.setVisibility(View.VISIBLE);
			holder.scoreView.setTextColor(context.getResources().getColor(R.color.task_details));
			holder.stateView.setTextColor(context.getResources().getColor(R.color.task_details));
			holder.backgroundView.setBackgroundResource(R.color.grey_bg);
		} else
		{
			holder.scoreView.setTextColor(context.getResources().getColor(R.color.price_red));
			holder.stateView.setTextColor(context.getResources().getColor(R.color.bottom_all_bg_color_pressed));
			holder.greyView.setVisibility(View.GONE);
			holder.backgroundView.setBackgroundResource(R.drawable.listview_item_selector);
		}

		holder.titleView.setText(task.ad_name);
		// ad_name must be non-null. Name matches are checked before isAD, so a matching ad item
		// still takes one of these two paths: the first shows the prebuilt ad_bitmap_icon, the
		// second a fixed drawable.
		if (task.ad_name.equals(context.getString(R.string.task_name_shoutu)))
		{
			holder.iconView.setImageBitmap(task.ad_bitmap_icon);
			holder.stateView.setVisibility(View.GONE);
			holder.scoreView.setText(context.getResources().getString(R.string.task_score, task.ad_points));
		} else if (task.ad_name.equals(context.getString(R.string.daily_sign_title)))
		{
			holder.iconView.setImageResource(R.drawable.ic_sign);
			holder.stateView.setVisibility(View.GONE);
			holder.scoreView.setText(context.getResources().getString(R.string.task_score, task.ad_points));
		} else if (!task.isAD)
		{
			// Non-ad rows take their icon from the resource id taskDrawerId and show ad_points
			// directly rather than through the task_score format.
			holder.iconView.setImageDrawable(context.getResources().getDrawable(task.taskDrawerId));
			holder.stateView.setVisibility(View.GONE);

			holder.scoreView.setText(task.ad_points);
		} else
		{
			holder.scoreView.setText(context.getResources().getString(R.string.task_score, task.ad_points));
			// When AD_type is 3 the icon is decoded locally from wa_icon instead of going through
			// ImageLoader.
			if (task.AD_type == 3)
			{
				holder.iconView.setImageBitmap(BitmapUtil.decodeIconOrDefault(context, task.wa_icon));
			} else
			{
				if (task.isEnd)
				{
					ImageLoader.display(context, holder.iconView, task.ad_icon);
					// A non-null return is rounded and shown here, and kept unrounded if rounding
					// yields null; the callback handles a later result only while the url still
					// equals ad_icon and the icon view's tag_id tag.
					Bitmap bmp = ImageLoader.getInstance(context).loadImage(task.ad_icon, new AdImageCallback(this, task, holder));
					if (bmp != null)
					{
						Bitmap rounded = BitmapDecoder.roundBitmap(bmp);
						if (rounded != null)
							holder.iconView.setImageBitmap(rounded);
					}
				} else
				{
					ImageLoader.display(context, holder.iconView, task.ad_icon);
				}

			}
			// Null and empty state both hide the label.
			if (TextUtils.isEmpty(task.state))
			{
				holder.stateView.setVisibility(View.GONE);
			} else
			{
				holder.stateView.setVisibility(View.VISIBLE);
				holder.stateView.setText(task.state);
			}
		}
		return convertView;
	}

	/**
	 * iconView is package-private, unlike the other fields, so AdImageCallback in this package can
	 * set the row's icon later.
	 */
	class ViewHolder
	{
		private TextView titleView;
		ImageView iconView;
		private TextView scoreView;
		private TextView stateView;
		private CustomTabLayout tagLayout;
		private View greyView;
		private View backgroundView;

		private ViewHolder()
		{
		}
	}
}
