/*
 * Shows income rows page by page in a list whose rows are grouped into sections with pinned
 * headers. onCreate wires the views and footer, then loadData starts an IncomeDetailLoader thread.
 * The isLoading flag stops a second fetch while one is pending. buildIncomeUrl derives the next
 * page's start from the rows already held in incomeList. IncomeAdapter draws the section maps
 * passed to setData, and the footer text and reload button both lead back to loadData.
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
import com.dalmetra.miguo.model.DetailInfo;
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

/**
 * Income detail, laid out as CashedDetailActivity: paged income rows grouped by date with
 * pinned headers. Each request fetches PAGE_SIZE rows; the footer triggers the next page or a retry.
 */
public class IncomeDetailActivity extends BaseActivity implements View.OnClickListener, PinnedHeaderListView.OnLoadMoreListener {

	public static final int PAGE_SIZE = 10;

	IncomeAdapter adapter;
	PinnedHeaderListView listView;
	TwoBallsLoadingView loadingView;
	TextView footerTextView;
	/**
	 * Set by loadData before the loader thread starts; while it stays true, further loadData calls
	 * do nothing until it is cleared.
	 */
	boolean isLoading;
	private Button reloadButton;
	RelativeLayout noWifiLayout, progressLayout;

	ArrayList<HashMap<String, Object>> groupDataList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Its size is the offset for the next page, so it must hold every row loaded so far.
	 */
	ArrayList<DetailInfo> incomeList = new ArrayList<DetailInfo>();

	Handler handler = new IncomeDetailHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income_detail);
		BannerHelper.setBannerTitleWithBack(this, getString(R.string.income_details));
		initViews();
		loadData();
	}

	private void initViews() {
		listView = (PinnedHeaderListView) findViewById(R.id.income_detail_listview);
		reloadButton = (Button) findViewById(R.id.task_record_btn_reload);
		noWifiLayout = (RelativeLayout) findViewById(R.id.task_record_result_rl_no_wifi);
		progressLayout = (RelativeLayout) findViewById(R.id.task_record_rl_progressBar);
		reloadButton.setOnClickListener(this);
		addFooter();
		adapter = new IncomeAdapter();
		listView.setAdapter(adapter);
	}

	private void loadData() {
		// Guards against overlapping fetches, which could request the same begin_num twice when
		// scroll and tap events come together.
		if (!isLoading) {
			isLoading = true;
			new Thread(new IncomeDetailLoader(this)).start();
		}
	}

	/**
	 * begin_num is 1-based and follows the rows already loaded; end_num is always PAGE_SIZE.
	 */
	final String buildIncomeUrl() {
		// If building or encrypting the params throws, this base URL without an info value is
		// returned.
		String url = "http://api.rewards.example/api2/moeny_income?info=";
		try {
			JSONObject params = CommonParams.buildCommonParams(context);
			// With 20 rows loaded, begin_num is 21 and end_num stays 10, so the request covers the
			// next ten rows.
			params.put("begin_num", incomeList.size() + 1);
			params.put("end_num", PAGE_SIZE);
			String info = URLEncoder.encode(EncryptUtil.encrypt(params.toString()), "utf-8");
			url = "http://api.rewards.example/api2/moeny_income?info=" + info;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	private void addFooter() {
		// The footer holds both a loading spinner and a text view; at most one of them is meant to
		// show at a time.
		View view = LayoutInflater.from(context).inflate(R.layout.foot_refresh_layout, null);
		loadingView = (TwoBallsLoadingView) view.findViewById(R.id.footer_loading_view);
		footerTextView = (TextView) view.findViewById(R.id.footer_textview);
		footerTextView.setOnClickListener(this);
		listView.addFooterView(view);
		listView.setOnLoadMoreListener(this);
	}

	// Fetches the next page only while the footer spinner is showing
	@Override
	public void onLoadMore() {
		// A hidden spinner means no further page is expected or the footer is showing its error
		// text, so scrolling to the end must not fetch.
		if (loadingView.getVisibility() != View.GONE) {
			loadData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.task_record_btn_reload:
				// Shows the progress layout so the user sees that the reload has started.
				progressLayout.setVisibility(View.VISIBLE);
				loadData();
				break;
			case R.id.footer_textview:
				// The footer text only triggers a retry while it shows the network error text;
				// trim ignores surrounding whitespace.
				if (getString(R.string.reload_error_setting_network).equals(footerTextView.getText().toString().trim())
						&& footerTextView.getVisibility() == View.VISIBLE) {
					footerTextView.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);
					loadData();
				}
				break;
		}
	}

	class IncomeAdapter extends SectionedListAdapter {
		private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		private IncomeAdapter() {
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Rows are read straight from data in getChildView, so these lookups are not used for
			// drawing.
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
			// Each section map carries its row count under SIZE; an empty data list yields 0 rows
			// without indexing into it.
			return data.size() == 0 ? 0 : (Integer) data.get(section).get("SIZE");
		}

		public void setData(ArrayList<HashMap<String, Object>> dataList) {
			// Copies the given maps into this list, so the adapter only sees changes to the
			// caller's list after the next setData.
			data.clear();
			data.addAll(dataList);
			notifyDataSetChanged();
		}

		@Override
		public View getChildView(int groupPosition, int pos, View view, ViewGroup parent) {
			IncomeItemHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.listview_item_task_record, parent, false);
				holder = new IncomeItemHolder();
				holder.titleView = (TextView) view.findViewById(R.id.task_record_title_textview);
				holder.priceView = (TextView) view.findViewById(R.id.task_record_price_textview);
				holder.iconView = (ImageView) view.findViewById(R.id.task_record_icon_imageview);
				// The holder is stored under the layout id, so a recycled view can be matched back
				// to its holder.
				view.setTag(R.layout.listview_item_task_record, holder);
			} else {
				holder = (IncomeItemHolder) view.getTag(R.layout.listview_item_task_record);
			}
			try {
				// Each section's LIST holds its DetailInfo rows. If anything here throws, the
				// error is printed and the view keeps whatever text it had before.
				DetailInfo info = (DetailInfo) ((ArrayList) data.get(groupPosition).get("LIST")).get(pos);
				holder.titleView.setText(info.name);
				// A price of 1.5 is shown as "+1.5" followed by the yuan string.
				holder.priceView.setText("+" + info.price + context.getString(R.string.yuan));
				ImageLoader.display(context, holder.iconView, info.iconUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		@Override
		public View getSectionView(int section, View view, ViewGroup parent) {
			IncomeGroupHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.listview_item_time_group, parent, false);
				holder = new IncomeGroupHolder();
				holder.titleView = (TextView) view.findViewById(R.id.group_title);
				view.setTag(R.layout.listview_item_time_group, holder);
			} else {
				holder = (IncomeGroupHolder) view.getTag(R.layout.listview_item_time_group);
			}
			try {
				Map<String, Object> item = data.get(section);
				// Appending an empty string turns any title object into text.
				holder.titleView.setText(item.get("TITLE") + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	class IncomeItemHolder {
		TextView titleView;
		TextView priceView;
		ImageView iconView;
	}

	class IncomeGroupHolder {
		TextView titleView;
	}
}
