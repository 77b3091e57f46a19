/*
 * Shows share templates in a grid, each cell filled with a solid shape in the template's color and
 * an image loaded from its title_url. setModels copies the given list into models and triggers a
 * redraw. getView reads color and title_url from that list on every bind.
 */
package com.dalmetra.miguo.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.model.ShareTemplate;
import com.dalmetra.miguo.util.DisplayUtil;
import com.dalmetra.miguo.util.DrawableFactory;
import com.dalmetra.miguo.util.ImageLoader;

import java.util.ArrayList;

/**
 * 
 * 分享内容模板适配器
 * 
 */

public class ShareGridAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Public and mutable: edits made directly here reach the grid only after notifyDataSetChanged.
     */
    public ArrayList<ShareTemplate> models = new ArrayList<ShareTemplate>();

    public ShareGridAdapter(Context context)
    {
	this.context = context;
    }

    public void setModels(ArrayList<ShareTemplate> models)
    {
	this.models.clear();
	this.models.addAll(models);
	this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
	return this.models.size();
    }

    @Override
    public Object getItem(int position)
    {
	return this.models.get(position);
    }

    @Override
    public long getItemId(int position)
    {
	// Every item reports id 0, so ids cannot tell cells apart.
	return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
	ViewHolder holder;
	if (convertView == null)
	{
	    holder = new ViewHolder();
	    // Inflated without a parent, so the layout root's own layout parameters are not resolved
	    // against the grid.
	    convertView = View.inflate(context, R.layout.item_grid_share_model, null);
	    holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
	    holder.iconView = (ImageView) convertView.findViewById(R.id.iv_title_url);
	    convertView.setTag(holder);
	} else
	{
	    holder = (ViewHolder) convertView.getTag();
	}

	// A new solid rectangle drawable in the template's color is built on each bind, with 4dp
	// converted through dpToPx so it scales with screen density.
	GradientDrawable background = DrawableFactory.createSolidShape(GradientDrawable.RECTANGLE, DisplayUtil.dpToPx(context, 4.0F), models.get(position).color);
	// setBackground exists from API 16; older versions fall back to setBackgroundDrawable, which
	// is why deprecation warnings are suppressed.
	if (Build.VERSION.SDK_INT >= 16)
	    holder.layout.setBackground(background);
	else
	    holder.layout.setBackgroundDrawable(background);

	ImageLoader.display(context, holder.iconView, models.get(position).title_url);
	return convertView;
    }

    private class ViewHolder
    {
	private RelativeLayout layout;
	private ImageView iconView;
    }
}
