/*
 * Shows a paged list of apprentice records grouped into titled sections, with a footer that loads
 * more and a help link in the banner. loadNextPage, guarded by the loading flag, runs
 * ApprenticeDetailTask on a new thread. buildUrl uses the size of incomeList as the paging offset,
 * and handler is an ApprenticeDetailHandler built with this activity. The adapter draws sections
 * from maps keyed "TITLE", "SIZE" and "LIST", which setData copies into its own list. Clicks cover
 * three paths: the full-page reload button, the footer retry after a network error, and the banner
 * help link.
 */
package com.dalmetra.miguo.activity;

import android.content.Intent;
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
import com.dalmetra.miguo.model.ItemInfo;
import com.dalmetra.miguo.util.BannerHelper;
import com.dalmetra.miguo.util.EncryptUtil;
import com.dalmetra.miguo.util.EventReporter;
import com.dalmetra.miguo.util.ImageLoader;
import com.dalmetra.miguo.view.PinnedHeaderListView;
import com.dalmetra.miguo.view.TwoBallsLoadingView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApprenticeDetailActivity extends BaseActivity implements View.OnClickListener, PinnedHeaderListView.OnLoadMoreListener {

    /**
     * The number of rows asked for per page; every request sends it as end_num.
     */
    public static final int PAGE_SIZE = 10;

    private static final int STATE_NORMAL = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_FAILED = 2;

    private Button reloadButton;

    RelativeLayout noWifiLayout, progressLayout;

    PinnedHeaderListView listView;

    TextView footerTextView;

    TwoBallsLoadingView footerLoadingView;

    ArrayList<HashMap<String, Object>> groupList = new ArrayList<HashMap<String, Object>>();

    ArrayList<ItemInfo> incomeList = new ArrayList<ItemInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_detail);
        BannerHelper.setBannerTitleWithBack(this, getString(R.string.apprentice_detailed));
        initViews();
        // initViews runs first, so the footer, listener and adapter exist before the first page
        // load starts.
        loadNextPage();
    }

    private void initViews() {
        TextView help = (TextView) findViewById(R.id.banner_points);
        help.setVisibility(View.VISIBLE);
        help.setOnClickListener(this);
        listView = (PinnedHeaderListView) findViewById(R.id.income_detail_listview);
        reloadButton = (Button) findViewById(R.id.task_record_btn_reload);
        noWifiLayout = (RelativeLayout) findViewById(R.id.task_record_result_rl_no_wifi);
        progressLayout = (RelativeLayout) findViewById(R.id.task_record_rl_progressBar);
        reloadButton.setOnClickListener(this);
        // The footer is added before setAdapter, which older platform versions of ListView require
        // for addFooterView.
        addFooter();
        adapter = new ApprenticeAdapter();
        listView.setAdapter(adapter);
    }

    ApprenticeAdapter adapter;

    boolean loading;

    Handler handler = new ApprenticeDetailHandler(this);

    private void loadNextPage() {
        // The flag drops repeated calls while a page request is running; it is set on the calling
        // thread before the worker thread starts.
        if (loading) {
            return;
        }
        loading = true;
        new Thread(new ApprenticeDetailTask(this)).start();
    }

    final String buildUrl() {
        String baseUrl = "http://api.taskapp.example/api2/appren_list?info=";
        try {
            JSONObject params = CommonParams.buildCommonParams(mContext);
            // begin_num is 1-based. Example: with 20 records loaded, begin_num is 21 and end_num
            // is 10, because end_num is PAGE_SIZE whatever the offset.
            params.put("begin_num", incomeList.size() + 1);
            params.put("end_num", PAGE_SIZE);
            // The parameter JSON is encrypted first, and the result is URL-encoded as UTF-8 so it
            // can go in the info query value.
            String info = URLEncoder.encode(EncryptUtil.encrypt(params.toString()), "utf-8");
            return baseUrl + info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If building, encrypting or encoding fails, the URL is returned with an empty info value.
        return baseUrl;
    }

    private void addFooter() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.foot_refresh_layout, null);
        footerLoadingView = (TwoBallsLoadingView) view.findViewById(R.id.footer_loading_view);
        footerTextView = (TextView) view.findViewById(R.id.footer_textview);
        footerTextView.setOnClickListener(this);
        listView.addFooterView(view);
        listView.setOnLoadMoreListener(this);
    }

    @Override
    public void onLoadMore() {
        // Reaching the end of the list loads more only while the footer's loading view is not
        // GONE; once it is hidden, the footer text retry is the way back in.
        int state = footerLoadingView.getVisibility();
        if (state != View.GONE) {
            loadNextPage();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.task_record_btn_reload:
            // The full-page reload shows the progress layout before requesting; noWifiLayout is
            // left as it is here.
            progressLayout.setVisibility(View.VISIBLE);
            loadNextPage();
            break;
        case R.id.footer_textview:
            // The retry runs only when the footer is visible and shows exactly the network-error
            // string. It then swaps the text for the loading view, which also lets onLoadMore load
            // again.
            if (mContext.getString(R.string.reload_error_setting_network).equals(footerTextView.getText().toString().trim())
                    && footerTextView.getVisibility() == View.VISIBLE) {
                footerTextView.setVisibility(View.GONE);
                footerLoadingView.setVisibility(View.VISIBLE);
                loadNextPage();
            }
            break;
        case R.id.banner_points:
            Intent intent = new Intent(mContext, HelpActivity.class);
            intent.putExtra("title", "一分钟了解收徒明细");
            intent.putExtra("url", "http://api.taskapp.example/web/appreninfo");
            startActivity(intent);
            EventReporter.reportEvent(mActivity, EventReporter.eventPage, EventReporter.click, "收徒明细的HTML");
            break;
        default:
            break;
        }
    }

    class ApprenticeAdapter extends SectionedListAdapter {

        private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

        private ApprenticeAdapter() {
        }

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
            // An empty adapter returns 0 without reading any map. Otherwise the section's "SIZE"
            // Integer is the row count, and positions past the "LIST" length end up in the catch
            // in getChildView.
            return data.size() == 0 ? 0 : (Integer) data.get(section).get("SIZE");
        }

        /**
         * The maps are copied into the adapter's own list, so later changes to the caller's list
         * do not show until setData is called again.
         */
        public void setData(ArrayList<HashMap<String, Object>> groups) {
            data.clear();
            data.addAll(groups);
            notifyDataSetChanged();
        }

        @Override
        public View getChildView(int section, int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_apprentice, parent, false);
                holder = new ItemViewHolder();
                holder.nameTextView = (TextView) convertView.findViewById(R.id.apprentice_name_textview);
                holder.priceTextView = (TextView) convertView.findViewById(R.id.apprentice_price_textview);
                holder.stateTextView = (TextView) convertView.findViewById(R.id.apprentice_state_textview);
                holder.iconImageView = (ImageView) convertView.findViewById(R.id.apprentice_icon_imageview);
                holder.clientImageView = (ImageView) convertView.findViewById(R.id.apprentice_clien_imageview);
                // The holder is stored under a resource-id key, as keyed setTag requires, and
                // getTag below must use the same key.
                convertView.setTag(R.layout.listview_item_cashed, holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag(R.layout.listview_item_cashed);
            }
            // Any failure, such as a missing "LIST" entry or a position past its end, is printed,
            // and the row keeps whatever a recycled view last showed.
            try {
                ArrayList<ItemInfo> subList = (ArrayList<ItemInfo>) data.get(section).get("LIST");
                ItemInfo itemInfo = subList.get(position);

                holder.nameTextView.setText(itemInfo.title);
                holder.priceTextView.setText("+" + itemInfo.price + mContext.getString(R.string.yuan));
                holder.stateTextView.setText(itemInfo.stateText);
                ImageLoader.display(mContext, holder.iconImageView, itemInfo.avatarUrl);
                ImageLoader.display(mContext, holder.clientImageView, itemInfo.clientIconUrl);
                // Selection is set for status 3 and cleared otherwise, so a recycled row never
                // keeps the previous row's selected state.
                if (itemInfo.status == 3) {
                    holder.stateTextView.setSelected(true);
                } else {
                    holder.stateTextView.setSelected(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public View getSectionView(int section, View convertView, ViewGroup parent) {
            GroupViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_time_group, parent, false);
                holder = new GroupViewHolder();
                holder.titleTextView = (TextView) convertView.findViewById(R.id.group_title);
                convertView.setTag(R.layout.listview_item_time_group, holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag(R.layout.listview_item_time_group);
            }
            try {
                Map<String, Object> hashMap = data.get(section);
                // Concatenating with "" turns a missing title into the text "null" instead of
                // throwing.
                holder.titleTextView.setText("" + hashMap.get("TITLE"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

    /**
     * Holds each row's views, found once per inflated row, so that rebinding a recycled row skips
     * findViewById.
     */
    class ItemViewHolder {
        TextView nameTextView, priceTextView, stateTextView;
        ImageView iconImageView, clientImageView;
    }

    class GroupViewHolder {
        TextView titleTextView;
    }
}
