/*
 * Shows income entries in sections with pinned headers, one page at a time. loadData starts a
 * CommissionDetailTask on a new thread unless a fetch is already flagged, and buildListUrl asks
 * for the PAGE_SIZE entries that follow those already in records. The footer spinner gates
 * scroll-triggered loads, and the footer text acts as a retry after a network error.
 * CommissionAdapter renders section maps holding TITLE, SIZE and LIST, each LIST holding InfoEntry
 * rows with an icon, title and price.
 */
package com.dalmetra.miguo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.api.CommonParams;
import com.dalmetra.miguo.base.BaseActivity;
import com.dalmetra.miguo.base.SectionedListAdapter;
import com.dalmetra.miguo.model.InfoEntry;
import com.dalmetra.miguo.util.BannerHelper;
import com.dalmetra.miguo.util.EncryptUtil;
import com.dalmetra.miguo.util.ImageLoader;
import com.dalmetra.miguo.view.PinnedHeaderListView;
import com.dalmetra.miguo.view.TwoBallsLoadingView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommissionDetailActivity extends BaseActivity implements View.OnClickListener, PinnedHeaderListView.OnLoadMoreListener{

	CommissionAdapter adapter;
	PinnedHeaderListView listView;
	TwoBallsLoadingView footerLoadingView;
	TextView footerText;
	/**
	 * loadData skips while this is set, so it has to be cleared elsewhere before another page can
	 * be requested.
	 */
	boolean loading;
	private Button reloadButton;
	RelativeLayout noWifiLayout, progressLayout;
	
	ArrayList<HashMap<String, Object>> groupList = new ArrayList<HashMap<String, Object>>();
	ArrayList<InfoEntry> records = new ArrayList<InfoEntry>();
	
	public static final int PAGE_SIZE = 10;
	
	private static final int STATE_NORMAL = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_EMPTY = 2;
	
	Handler handler = new CommissionDetailHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income_detail);
		BannerHelper.setBannerTitleWithBack(this, context.getString(R.string.commission_detailed));
		initViews();
		loadData();
		
	}
	
	private void initViews(){
		listView = (PinnedHeaderListView) findViewById(R.id.income_detail_listview);
		reloadButton = (Button) findViewById(R.id.task_record_btn_reload);
		noWifiLayout = (RelativeLayout) findViewById(R.id.task_record_result_rl_no_wifi);
		progressLayout = (RelativeLayout) findViewById(R.id.task_record_rl_progressBar);
		reloadButton.setOnClickListener(this);
		addFooter();
		adapter = new CommissionAdapter();
		listView.setAdapter(adapter);
	}
	
	private void loadData() {
		if(!loading){
			loading = true;
			new Thread(new CommissionDetailTask(this)).start();
		}
	}
	
	final String buildListUrl(){
		String url = "http://api.rewards.example/api2/appren_income?info=";
		try{
			JSONObject params = CommonParams.buildCommonParams(context);
			// One-based offset: with 10 entries held the request starts at 11, and end_num stays
			// 10 on every page.
			params.put("begin_num", records.size() + 1);
			params.put("end_num",  PAGE_SIZE);
			String info = URLEncoder.encode(EncryptUtil.encrypt(params.toString()), "utf-8");
			url = "http://api.rewards.example/api2/appren_income?info=" + info;
		}catch(Exception e){
			e.printStackTrace();
		}
		// If building or encrypting throws, the bare URL with an empty info value is returned.
		return url;
	}
	
	private void addFooter() {
		LayoutInflater inflator = LayoutInflater.from(context);
		View view = inflator.inflate(R.layout.foot_refresh_layout, null);
		footerLoadingView = (TwoBallsLoadingView) view.findViewById(R.id.footer_loading_view);
		footerText = (TextView) view.findViewById(R.id.footer_textview);
		footerText.setOnClickListener(this);
		listView.addFooterView(view);
		listView.setOnLoadMoreListener(this);
	}
	
	// Fetches the next page only while the footer spinner is showing
	@Override
	public void onLoadMore() {
		if(footerLoadingView.getVisibility() != View.GONE){
			loadData();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.task_record_btn_reload:
				// The progress overlay shows before the retry, and loadData still declines if a
				// fetch is under way.
				progressLayout.setVisibility(View.VISIBLE);
				loadData();
				break;
			case R.id.footer_textview:
				// Only the network-error text, while visible, triggers a retry; taps on other
				// footer texts do nothing.
				if(getString(R.string.reload_error_setting_network).equals(footerText.getText().toString().trim()) 
						&& 	footerText.getVisibility() == View.VISIBLE){
					footerText.setVisibility(View.GONE);
					footerLoadingView.setVisibility(View.VISIBLE);
					loadData();
				}
				break;
		}
	}
	
	
	class CommissionAdapter extends SectionedListAdapter{
		private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		private CommissionAdapter(){}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public int computeSectionCount() {
			return data.size();
		}

		@Override
		public int computeItemCount(int section) {
			// The boxed SIZE value is unboxed here, so every section map needs one. An empty list
			// returns 0 without touching it.
			return data.size()==0?0:(Integer) data.get(section).get("SIZE");
		}

		public void setData(ArrayList<HashMap<String, Object>> dataList) {
			data.clear();
			data.addAll(dataList);
			notifyDataSetChanged();
		}

		@Override
		public View getChildView(int groupPosition, int pos, View view, ViewGroup parent) {
			CommissionItemHolder holder = null;
			if(view == null){
				view = LayoutInflater.from(context).inflate(R.layout.listview_item_commission, parent, false);
				holder = new CommissionItemHolder();
				holder.nameView = (TextView) view.findViewById(R.id.commission_name_textview);
				holder.priceView = (TextView) view.findViewById(R.id.commission_price_textview);
				holder.iconView = (ImageView) view.findViewById(R.id.commission_icon_imageview);
				// The tag key is the cashed-row layout id; it only has to match the getTag call in
				// the else branch.
				view.setTag(R.layout.listview_item_cashed, holder);
			}else{
				holder = (CommissionItemHolder) view.getTag(R.layout.listview_item_cashed);
			}
			try{
				// Cast or lookup errors are printed, and the row keeps whatever it showed before
				// being recycled.
				InfoEntry info = (InfoEntry) ((ArrayList) data.get(groupPosition).get("LIST")).get(pos);
				holder.nameView.setText(info.title);
				// The price gets a leading plus and the currency string, so a price of 1.5 shows
				// as +1.5 followed by the yuan text.
				holder.priceView.setText("+"+info.price + context.getString(R.string.yuan));
				// The icon is requested on every bind, including when a recycled view is rebound
				// to another entry.
				ImageLoader.display(context, holder.iconView, info.iconUrl);
			}catch(Exception e){
				e.printStackTrace();
			}
			return view;
		}
		
		@Override
		public View getSectionView(int section, View view, ViewGroup parent) {
			CommissionGroupHolder holder = null;
			if(view == null){
				view = LayoutInflater.from(context).inflate(R.layout.listview_item_time_group, parent, false);
				holder = new CommissionGroupHolder();
				holder.titleView = (TextView) view.findViewById(R.id.group_title);
				view.setTag(R.layout.listview_item_time_group, holder);
			}else{
				holder = (CommissionGroupHolder) view.getTag(R.layout.listview_item_time_group);
			}
			try{
				Map<String, Object> item = data.get(section);
				// Concatenating "" renders a missing TITLE as the text "null".
				holder.titleView.setText(item.get("TITLE") + "");
			}catch(Exception e){
				e.printStackTrace();
			}
			return view;
		}
	}
	
	
	class CommissionItemHolder{
		TextView nameView;
		TextView priceView;
		ImageView iconView;
	}
	
	class CommissionGroupHolder{
		TextView titleView;
	}
}
