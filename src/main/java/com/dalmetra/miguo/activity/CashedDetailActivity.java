/*
 * Shows the user's withdrawal history as a list with pinned section headers, loaded one page at a
 * time. loadData starts a CashedDetailTask on a new thread, and the loading flag lets only one
 * fetch run at once. buildListUrl works out the next page from how many records are already held.
 * The footer spinner gates scroll-driven loading, and the footer text doubles as a tap-to-retry
 * control after a network error. CashedAdapter renders section maps carrying TITLE, SIZE and LIST
 * entries, and setData replaces them all at once.
 */
package com.dalmetra.miguo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.api.CommonParams;
import com.dalmetra.miguo.base.BaseActivity;
import com.dalmetra.miguo.base.SectionedListAdapter;
import com.dalmetra.miguo.model.SubTaskInfo;
import com.dalmetra.miguo.util.BannerHelper;
import com.dalmetra.miguo.util.EncryptUtil;
import com.dalmetra.miguo.util.EventReporter;
import com.dalmetra.miguo.view.PinnedHeaderListView;
import com.dalmetra.miguo.view.TwoBallsLoadingView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CashedDetailActivity extends BaseActivity implements View.OnClickListener, PinnedHeaderListView.OnLoadMoreListener{

	CashedAdapter adapter;
	PinnedHeaderListView listView;
	TwoBallsLoadingView footerLoadingView;
	TextView footerText;
	/**
	 * Set when a fetch starts, and loadData does nothing while it stays set. It has to be cleared
	 * elsewhere before another page can be requested.
	 */
	boolean loading;
	private Button reloadButton;
	RelativeLayout noWifiLayout, progressLayout;

	
	ArrayList<HashMap<String, Object>> groupList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Records received so far; their count sets the start of the next page request.
	 */
	ArrayList<SubTaskInfo> records = new ArrayList<SubTaskInfo>();
	
	public static final int PAGE_SIZE = 10;
	
	private static final int STATE_NORMAL = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_EMPTY = 2;
	
	Handler handler = new CashedDetailHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income_detail);
		BannerHelper.setBannerTitleWithBack(this, getResources().getString(R.string.withdrawals_details));
		initViews();
		loadData();
	}
	
	private void initViews(){
		TextView points = (TextView) findViewById(R.id.banner_points);
		points.setVisibility(View.VISIBLE);
		points.setOnClickListener(this);
		listView = (PinnedHeaderListView) findViewById(R.id.income_detail_listview);
		reloadButton = (Button) findViewById(R.id.task_record_btn_reload);
		noWifiLayout = (RelativeLayout) findViewById(R.id.task_record_result_rl_no_wifi);
		progressLayout = (RelativeLayout) findViewById(R.id.task_record_rl_progressBar);
		reloadButton.setOnClickListener(this);
		addFooter();
		adapter = new CashedAdapter();
		listView.setAdapter(adapter);
	}
	
	private void loadData() {
		if(!loading){
			loading = true;
			new Thread(new CashedDetailTask(this)).start();
		}
	}
	
	final String buildListUrl(){
		// If building or encrypting throws, this bare URL with an empty info value is what gets
		// returned.
		String url = "http://api.rewards.example/api2/moeny_withdraw_list?info=";
		try{
			JSONObject params = CommonParams.buildCommonParams(context);
			// The begin index is one-based: with 20 records held it asks from 21. end_num is
			// always PAGE_SIZE, 10, whatever the offset.
			params.put("begin_num", records.size() + 1);
			params.put("end_num",  PAGE_SIZE);
			String info = URLEncoder.encode(EncryptUtil.encrypt(params.toString()), "utf-8");
			url = "http://api.rewards.example/api2/moeny_withdraw_list?info=" + info;
		}catch(Exception e){
			e.printStackTrace();
		}
		return url;
	}
	
	private void addFooter() {
		LayoutInflater inflator = LayoutInflater.from(context);
		// Inflated with no parent because addFooterView attaches it to the list.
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
				// Shows the progress overlay before retrying; loadData still declines if a fetch
				// is running.
				progressLayout.setVisibility(View.VISIBLE);
				loadData();
				break;
			case R.id.banner_points:
				Intent intent = new Intent(context, HelpActivity.class);
				// HelpActivity reads these title and url extras for its banner and for the page it
				// loads.
				intent.putExtra("title", "一分钟了解提现明细");
				intent.putExtra("url", "http://api.rewards.example/web/withdrawstatus");
				startActivity(intent);
				EventReporter.reportEvent(activity, EventReporter.eventPage, EventReporter.click, "提成明细的HTML");
				break;
			case R.id.footer_textview:
				// Only the network-error text, while visible, acts as a retry. It swaps the text
				// for the spinner, which also reopens onLoadMore's gate.
				if(getString(R.string.reload_error_setting_network).equals(footerText.getText().toString().trim()) 
						&& 	footerText.getVisibility() == View.VISIBLE){
					footerText.setVisibility(View.GONE);
					footerLoadingView.setVisibility(View.VISIBLE);
					loadData();
				}
				break;
		}
	}
	
	
	class CashedAdapter extends SectionedListAdapter{
		private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		private CashedAdapter(){}
		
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
			// SIZE is stored boxed and unboxed by this cast, so a section map without it would
			// throw here. An empty data list returns 0 before any get is tried.
			return data.size()==0?0:(Integer) data.get(section).get("SIZE");
		}

		public void setData(ArrayList<HashMap<String, Object>> dataList) {
			data.clear();
			data.addAll(dataList);
			notifyDataSetChanged();
		}

		@Override
		public View getChildView(int groupPosition, int pos, View view, ViewGroup parent) {
			CashedItemHolder holder = null;
			if(view == null){
				view = LayoutInflater.from(context).inflate(R.layout.listview_item_cashed, parent, false);
				holder = new CashedItemHolder();
				holder.titleView = (TextView) view.findViewById(R.id.cashed_title_textview);
				holder.priceView = (TextView) view.findViewById(R.id.cashed_price_textview);
				holder.stateView = (TextView) view.findViewById(R.id.cashed_state_textview);
				// The holder is stored under the layout id as a keyed tag, and the else branch
				// reads a recycled row back with the same key.
				view.setTag(R.layout.listview_item_cashed, holder);
			}else{
				holder = (CashedItemHolder) view.getTag(R.layout.listview_item_cashed);
			}
			try{
				// Each row reads its SubTaskInfo from its section's LIST by position. Any cast or
				// index error is printed, and the view is returned still showing what it last
				// held.
				SubTaskInfo info = (SubTaskInfo) ((ArrayList) data.get(groupPosition).get("LIST")).get(pos);
				holder.titleView.setText(info.name);
				holder.priceView.setText(String.valueOf(info.money) + context.getString(R.string.yuan));
				// A server-provided note takes precedence over the built-in state texts
				if(!TextUtils.isEmpty(info.note)){
					holder.stateView.setText(info.note);
					// Status 2 sets the selected state even when a note replaces the text, so a
					// state-based style can still mark success.
					if(info.status == 2){
						holder.stateView.setSelected(true);
					}else{
						holder.stateView.setSelected(false);
					}
				}else{
					// Status 1 shows the in-progress text and 2 the success text. Every other
					// value, such as 0 or 3, shows the failure text.
					if(info.status == 1){
						holder.stateView.setText(R.string.withdrawalsing);
						holder.stateView.setSelected(false);
					}else if(info.status == 2){
						holder.stateView.setText(R.string.withdrawals_success);
						holder.stateView.setSelected(true);
					}else{
						holder.stateView.setText(R.string.withdrawals_fail);
						holder.stateView.setSelected(false);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return view;
		}
		
		@Override
		public View getSectionView(int section, View view, ViewGroup parent) {
			CashedGroupHolder holder = null;
			if(view == null){
				view = LayoutInflater.from(context).inflate(R.layout.listview_item_time_group, parent, false);
				holder = new CashedGroupHolder();
				holder.titleView = (TextView) view.findViewById(R.id.group_title);
				view.setTag(R.layout.listview_item_time_group, holder);
			}else{
				holder = (CashedGroupHolder) view.getTag(R.layout.listview_item_time_group);
			}
			try{
				Map<String, Object> item = data.get(section);
				// Appending "" turns a missing TITLE into the text "null" rather than passing null
				// to setText.
				holder.titleView.setText(item.get("TITLE") + "");
			}catch(Exception e){
				e.printStackTrace();
			}
			return view;
		}
	}
	
	
	class CashedItemHolder{
		TextView titleView;
		TextView priceView;
		TextView stateView;
	}
	
	class CashedGroupHolder{
		TextView titleView;
	}
}
