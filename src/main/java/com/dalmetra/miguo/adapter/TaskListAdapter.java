/*
 * Lists TaskItem objects in rows showing name, points, details, icon and an optional state label.
 * The adapter holds its own copy of the list: the constructor marks the initial items hidden, and
 * setTasks swaps the contents and redraws. getView binds each row, reusing a ViewHolder kept in
 * the row's tag.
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
import com.dalmetra.miguo.model.TaskItem;
import com.dalmetra.miguo.util.ImageLoader;

import java.util.ArrayList;

public class TaskListAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<TaskItem> items = new ArrayList<TaskItem>();

	/**
	 * Sets hide on the caller's shared TaskItem objects, not copies; tasks passed later through
	 * setTasks keep their hide value.
	 */
	public TaskListAdapter(Context context, ArrayList<TaskItem> items)
	{
		this.context = context;
		this.items.addAll(items);
		for(TaskItem task : this.items)
		{
			task.hide = true;
		}
	}

	/**
	 * A null list throws from addAll after the existing items are already cleared, leaving the
	 * adapter empty.
	 */
	public void setTasks(ArrayList<TaskItem> items)
	{
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getTask(position);
	}

	public TaskItem getTask(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Position doubles as id, so a task's id changes whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.dllistview_item_task_list, parent, false);
			holder.titleView = (TextView) convertView.findViewById(R.id.task_list_title_textview);
			holder.detailsView = (TextView) convertView.findViewById(R.id.task_list_details_textview);
			holder.iconView = (ImageView) convertView.findViewById(R.id.task_list_icon_imageview);
			holder.scoreView = (TextView) convertView.findViewById(R.id.tv_advert_score_textview);
			holder.stateView = (TextView) convertView.findViewById(R.id.task_list_download_state_textview);

			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		TaskItem task = items.get(position);
		holder.titleView.setText(task.getName());
		// getNumber is inserted into the task_score format string rather than shown raw.
		holder.scoreView.setText(context.getResources().getString(R.string.task_score, task.getNumber()));
		holder.detailsView.setText(task.getText());
		ImageLoader.display(context, holder.iconView, task.getIcon());
		// Null and empty state both hide the label; both branches set visibility because recycled
		// rows keep the previous item's state.
		if (TextUtils.isEmpty(task.state))
		{
			holder.stateView.setVisibility(View.GONE);
		} else
		{
			holder.stateView.setVisibility(View.VISIBLE);
			holder.stateView.setText(task.state);
		}
		return convertView;
	}

	private class ViewHolder
	{
		private TextView titleView;
		private TextView detailsView;
		private ImageView iconView;
		private TextView scoreView;
		private TextView stateView;
	}
}
