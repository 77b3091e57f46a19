/*
 * Shows a two-page screen: one page lists earning tasks and the other lists task records grouped
 * under titled section headers. The first onCreateView calls initViews and setupTaskList, guarded
 * by viewsReady. Together they wire the tabs, pager, swipe refresh layouts and list footer, then
 * start loadRecords and loadTaskList on background threads. Each runnable or listener receives
 * this fragment. Each loader sets a flag such as listLoading, recordLoading, loadingNotes,
 * dianjoyLoading or wapsLoading before it starts, and skips a repeat request while its flag is
 * set. A tap on a list item opens a screen chosen by the task's kind, and updateTaskStates
 * relabels self-served tasks from TaskDatabase.
 */
package com.dalmetra.miguo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valmetra.sdk.activity.TaskWallActivity;
import com.weltevel.DevInit;
import com.dalmetra.miguo.MainActivity;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.activity.AdCheckedTaskDetailsActivity;
import com.dalmetra.miguo.activity.AdDianLePointsActivity;
import com.dalmetra.miguo.activity.AdDianLeTaskDetailActivity;
import com.dalmetra.miguo.activity.AdTaskDetailsActivity;
import com.dalmetra.miguo.activity.HtmlTaskDetailsActivity;
import com.dalmetra.miguo.activity.LuckyTaskActivity;
import com.dalmetra.miguo.activity.UserSignTaskActivity;
import com.dalmetra.miguo.adapter.AdTaskAdapter;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.base.BaseFragment;
import com.dalmetra.miguo.base.SectionedListAdapter;
import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.model.AdTaskItem;
import com.dalmetra.miguo.model.ColoredText;
import com.dalmetra.miguo.model.ConfigItem;
import com.dalmetra.miguo.model.ProductInfo;
import com.dalmetra.miguo.model.TaskInfo;
import com.dalmetra.miguo.api.CommonParams;
import com.dalmetra.miguo.util.ImageLoader;
import com.dalmetra.miguo.util.AppInstallChecker;
import com.dalmetra.miguo.util.ToastUtil;
import com.dalmetra.miguo.util.EventReporter;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.DownloadChecker;
import com.dalmetra.miguo.util.EncryptUtil;
import com.dalmetra.miguo.view.MarqueeTextView;
import com.dalmetra.miguo.view.PinnedHeaderListView;
import com.dalmetra.miguo.view.TwoBallsLoadingView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sdv.jdw.pgm.os.e_2;

/**
 * Listens for both swipe-refresh layouts, for the tab and footer clicks, for task list item clicks
 * and for load-more on the record list, so every handler below first checks which view or page it
 * was called for.
 */
public class TaskFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AdapterView.OnItemClickListener, PinnedHeaderListView.OnLoadMoreListener {

    /**
     * View holder for a record section header, stored in the header view's tag under the header
     * layout id.
     */
    class GroupHolder {

        TextView titleView;
    }

    /**
     * View holder for one record row, stored in the row view's tag under the row layout id, so it
     * cannot collide with the header holder's tag key.
     */
    class RecordItemHolder {

        TextView titleView;
        TextView priceView;
        ImageView iconView;
    }

    /**
     * Keeps the two tab labels' selected state in step with the pager and reports an event
     * labelled with the shown tab's name.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageSelected(int position) {
            // Position 0 is the task list. Any other position is treated as the record page, which
            // with two pages can only be position 1.
            if (position == FIRST_PAGE) {
                taskListTab.setSelected(true);
                taskRecordTab.setSelected(false);
                EventReporter.reportEvent(context, EventReporter.eventPage, EventReporter.click,
                        "任务列表");
            } else {
                taskRecordTab.setSelected(true);
                taskListTab.setSelected(false);
                EventReporter.reportEvent(context, EventReporter.eventPage, EventReporter.click,
                        "任务记录");
            }
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        public void onPageScrollStateChanged(int state) {

        }

    }

    /**
     * Serves a fixed list of views that were inflated beforehand. Each page's key object is the
     * view itself.
     */
    public class TaskPagerAdapter extends PagerAdapter {

        public List<View> views;

        public TaskPagerAdapter(List<View> views) {
            this.views = views;
        }

        /**
         * Only detaches the view from the pager. The view stays in the list, so instantiateItem
         * can add the same instance again when the page returns.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        public int getCount() {
            return views.size();
        }

        /**
         * Adds the page view to the pager at child index 0 and returns the view itself as the page
         * key, which isViewFromObject then matches by identity.
         */
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison is enough because instantiateItem returns the page view itself
            // as its key.
            return view == object;
        }

    }

    /**
     * Sectioned adapter for the record page. Each group map is read under three keys: "TITLE" for
     * the header text, "SIZE" as an Integer row count, and "LIST" as an ArrayList of ProductInfo
     * rows.
     */
    class TaskRecordAdapter extends SectionedListAdapter {

        private ArrayList<HashMap<String, Object>> groups = new ArrayList<HashMap<String, Object>>();

        private TaskRecordAdapter() {
        }

        @Override
        public int computeSectionCount() {
            return groups.size();
        }

        @Override
        public int computeItemCount(int section) {
            // With no groups loaded, every section reports zero rows.
            if (groups.size() == 0) {
                return 0;
            } else {
                // The row count comes from the stored SIZE value, not from LIST's length, so the
                // two must agree. If SIZE is larger, getChildView's list lookup throws; the
                // exception is caught and the row keeps whatever the recycled view showed.
                return (Integer) groups.get(section).get("SIZE");
            }
        }

        /**
         * Replaces the adapter's own group list with the entries of newData. The map objects
         * themselves are shared with the caller.
         */
        public void setData(ArrayList<HashMap<String, Object>> newData) {

            groups.clear();
            groups.addAll(newData);
            notifyDataSetChanged();// 通知listview刷新
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getSectionView(int section, View view, ViewGroup parent) {
            // Reuses a recycled header's holder when one is passed in; otherwise inflates the
            // header layout and caches the new holder in its tag.
            GroupHolder gh = null;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.listview_item_time_group, parent, false);
                gh = new GroupHolder();
                gh.titleView = (TextView) view.findViewById(R.id.group_title);
                view.setTag(R.layout.listview_item_time_group, gh);
            } else {
                gh = (GroupHolder) view
                        .getTag(R.layout.listview_item_time_group);
            }
            try {
                Map<String, Object> item = groups.get(section);
                // String concatenation shows a missing TITLE as the text "null" instead of
                // throwing.
                gh.titleView.setText("" + item.get("TITLE"));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getChildView(int section, int item, View view, ViewGroup parent) {

            // Same recycle-or-inflate pattern as the header, keyed on the row layout id.
            RecordItemHolder holder = null;
            if (view == null) {

                view = LayoutInflater.from(context).inflate(
                        R.layout.listview_item_task_record, parent, false);
                holder = new RecordItemHolder();
                holder.titleView = (TextView) view
                        .findViewById(R.id.task_record_title_textview);
                holder.priceView = (TextView) view
                        .findViewById(R.id.task_record_price_textview);
                holder.iconView = (ImageView) view
                        .findViewById(R.id.task_record_icon_imageview);

                view.setTag(R.layout.listview_item_task_record, holder);

            } else {
                holder = (RecordItemHolder) view
                        .getTag(R.layout.listview_item_task_record);
            }
            try {
                // Picks the row from the section's LIST by index. The unchecked cast relies on
                // LIST holding ProductInfo objects.
                ProductInfo task = ((ArrayList<ProductInfo>) groups.get(section)
                        .get("LIST")).get(item);
                holder.titleView.setText(task.taskName);
                // A price of 1.5, for example, is shown as "+1.5" followed by the yuan string
                // resource.
                holder.priceView.setText("+" + task.price
                        + context.getString(R.string.yuan));
                
                // ImageLoader loads the icon from the row's iconUrl into the recycled image view.
                ImageLoader.display(context, holder.iconView, task.iconUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Always returns null for the item and 0 for the id, so callers cannot look rows up
         * through these methods.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    /**
     * STATE_DONE is the message code that initViews sends to initHandler and that onDestroy
     * clears.
     */
    private static final int STATE_DONE = 2;
    private static final int STATE_ERROR = 3;
    private static final int STATE_EMPTY = 4;
    private static final int STATE_RETRY = 5;
    /**
     * The two flags for the task list and record loads. Each is set before its fetch thread
     * starts.
     */
    boolean listLoading;
    boolean recordLoading;
    private View rootView;
    RelativeLayout noWifiLayout;
    private ViewPager viewPager;
    private TextView taskListTab;
    private TextView taskRecordTab;

    private View taskView;

    private View recordView;
    private ListView taskListView;
    /**
     * Record list with pinned section headers; it triggers onLoadMore to fetch the next page.
     */
    PinnedHeaderListView recordListView;
    TaskRecordAdapter recordAdapter;

    private Button reloadButton;

    RelativeLayout progressLayout;

    SwipeRefreshLayout recordRefresh;
    SwipeRefreshLayout taskRefresh;

    /**
     * Footer views of the record list. footerLoadingView being visible is the condition onLoadMore
     * checks, and footerText doubles as a retry button.
     */
    TwoBallsLoadingView footerLoadingView;
    TextView footerText;
    TextView emptyText;
    ViewFlipper flipper;
    List<MarqueeTextView> flipperViews;
    ArrayList<String> uninstalledPackages;
    boolean loadingNotes;
    private String[] taskNames;
    private String[] taskPrices;

    /**
     * Sent as end_num in every record page request.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * Set once the daily sign-in is known to be done, so onResume stops rechecking and re-tagging
     * the sign entry.
     */
    boolean signedToday;

    /**
     * Guards initViews and setupTaskList, so a later onCreateView that reuses the cached rootView
     * does not build the pages and start their loads again.
     */
    private boolean viewsReady;

    Handler uiHandler;
    Handler initHandler;

    /**
     * Pager indices of the task list page (0) and the record page (1), matching the order views
     * are added in setupTaskList.
     */
    private final int FIRST_PAGE = 0;
    private final int SECOND_PAGE = 1;

    /**
     * recordItems holds the grouped sections; recordPages holds the loaded ProductInfo rows. Its
     * size sets the next page's begin_num, so both are cleared together before a full reload.
     */
    ArrayList<HashMap<String, Object>> recordItems = new ArrayList<HashMap<String, Object>>();
    ArrayList<ProductInfo> recordPages = new ArrayList<ProductInfo>();

    /**
     * taskItems holds the built-in entries built from resources. displayItems is the list the task
     * adapter actually shows.
     */
    List<AdTaskItem> taskItems = new ArrayList<AdTaskItem>();
    ArrayList<AdTaskItem> ownAdItems = new ArrayList<AdTaskItem>();
    ArrayList<AdTaskItem> dianjoyOfferItems = new ArrayList<AdTaskItem>();
    ArrayList<AdTaskItem> wapsItems = new ArrayList<AdTaskItem>();
    ArrayList<AdTaskItem> displayItems = new ArrayList<AdTaskItem>();

    AdTaskAdapter taskAdapter;
    /**
     * Start index and page size passed to DevInit.getList when offers are requested.
     */
    int startIndex = 1;
    int pageLimit = 100;

    boolean dianjoyLoading = false;
    boolean wapsLoading = false;
    boolean wapsEnabled = false;
    /**
     * Offers from each source are requested only when the matching enabled flag is set, so both
     * sources stay off until these flags are set to true.
     */
    boolean dianjoyEnabled = false;

    /**
     * Icons are indexed in parallel with the taskListNames resource array. That array may hold at
     * most three names, or setupTaskList runs past the end of this array.
     */
    private Integer[] taskIcons = new Integer[] {R.drawable.ic_diaocha,
            R.drawable.ic_youmi, R.drawable.ic_shendu};
    private MainActivity mainActivity;



    /**
     * Both handlers are created once here and receive this fragment, so they live as long as the
     * fragment instance rather than its views.
     */
    public TaskFragment() {

        uiHandler = new TaskStateHandler(this);
        initHandler = new TaskListHandler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the starting sign-in state from the application's sign info when that info is
        // already available.
        if (CashApplication.getInstance().getSignInfo() != null) {
            signedToday = CashApplication.getInstance().getSignInfo().signed;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is inflated only once and reused whenever the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_task, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent, so the cached rootView is detached from its previous
        // container before it is returned. removeAllViewsInLayout clears every child of that
        // container, not just rootView.
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        if (!viewsReady) {
            initViews();
            setupTaskList();
        }
        return rootView;
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        // The flag is set first, so the whole setup counts as done even if a later step fails.
        viewsReady = true;
        taskListTab = (TextView) rootView.findViewById(R.id.txt_task_list);
        taskRecordTab = (TextView) rootView.findViewById(R.id.txt_task_record);
        viewPager = (ViewPager) rootView.findViewById(R.id.task_viewPager);
        taskListTab.setOnClickListener(this);
        taskRecordTab.setOnClickListener(this);


        LayoutInflater inflater = LayoutInflater.from(context);
        // Both pages are inflated without a parent because TaskPagerAdapter adds them to the
        // pager.
        taskView = inflater.inflate(R.layout.task_list_layout, null);
        recordView = inflater.inflate(R.layout.task_record_layout, null);
        emptyText = (TextView) recordView.findViewById(R.id.empty_textview);
        emptyText.setOnClickListener(this);
        taskListView = (ListView) taskView.findViewById(R.id.task_list_layout);
        recordListView = (PinnedHeaderListView) recordView
                .findViewById(R.id.task_record_layout);


        flipper = (ViewFlipper) rootView.findViewById(R.id.viewflipper);
        flipperViews = new ArrayList<MarqueeTextView>();

        // Five fixed notice lines are turned into marquee views and cycled by the flipper.
        // onResume starts the flipping and onPause stops it.
        flipperViews
                .add(createMarquee("温馨提示:提现成功后请查看支付宝账单!"));
        flipperViews.add(createMarquee("注意:提现支付宝帐号必须为已实名的手机号帐号"));
        flipperViews.add(createMarquee("温馨提示:徒弟必须做任务师傅才能收到拜师奖励哦!"));
        flipperViews.add(createMarquee("好消息:哇塞~收一个苹果徒弟可以得3块钱呢!"));
        flipperViews.add(createMarquee("提现莫着急!次日24时前肯定到账哦(节假日顺延)"));
        for (int i = 0, size = flipperViews.size(); i < size; i++) {
            flipper.addView(flipperViews.get(i));
        }
        // The in and out animations make each flip slide the next notice up.
        flipper.setInAnimation(context, R.anim.push_up_in);
        flipper.setOutAnimation(context, R.anim.push_up_out);


        taskRefresh = (SwipeRefreshLayout) taskView.findViewById(R.id.refresh_layout_task_list);
        recordRefresh = (SwipeRefreshLayout) recordView.findViewById(R.id.refresh_layout);
        // setColorScheme is the deprecated form of the spinner color setter, hence the suppression
        // on this method.
        recordRefresh.setColorScheme(R.color.holo_green_light, R.color.holo_blue_bright,
                R.color.holo_orange_light, R.color.holo_red_light);

        // Both refresh layouts share this fragment as listener. onRefresh tells them apart by the
        // pager's current page.
        recordRefresh.setOnRefreshListener(this);

        taskRefresh.setColorScheme(R.color.holo_green_light, R.color.holo_blue_bright,
                R.color.holo_orange_light, R.color.holo_red_light);



        taskRefresh.setOnRefreshListener(this);


        reloadButton = (Button) recordView.findViewById(R.id.task_record_btn_reload);
        noWifiLayout = (RelativeLayout) recordView
                .findViewById(R.id.task_record_result_rl_no_wifi);
        progressLayout = (RelativeLayout) recordView
                .findViewById(R.id.task_record_rl_progressBar);
        reloadButton.setOnClickListener(this);


        // The footer is attached here, before setupTaskList sets the record adapter. Older
        // ListView versions require footers to be added before the adapter.
        addFooterView();


        // Removing any queued STATE_DONE before sending keeps at most one such message pending.
        initHandler.removeMessages(STATE_DONE);
        initHandler.sendEmptyMessage(STATE_DONE);

    }


    @SuppressWarnings("deprecation")
    MarqueeTextView createMarquee(String text) {
        MarqueeTextView marquee = new MarqueeTextView(context);

        marquee.setText(Html.fromHtml(text));
        marquee.setTextColor(context.getResources().getColor(R.color.primary_textcolor));
        marquee.setTextSize(12);
        marquee.setAutoLinkMask(Linkify.ALL);
        marquee.setSingleLine(true);
        marquee.setEllipsize(TruncateAt.MARQUEE);
        marquee.setMarqueeRepeatLimit(-1);
        marquee.setMovementMethod(LinkMovementMethod.getInstance());
        return marquee;
    }

    private void setupTaskList() {

        // Names and prices come from two parallel resource arrays. Entry i of each forms task i,
        // together with taskIcons[i].
        taskNames = getResources().getStringArray(R.array.taskListNames);
        taskPrices = getResources().getStringArray(R.array.taskListPrices);

        taskItems.clear();

        for (int i = 0; i < taskNames.length; i++) {
            AdTaskItem adTaskItem = new AdTaskItem();
            adTaskItem.taskDrawerId = taskIcons[i];
            adTaskItem.ad_name = taskNames[i];
            adTaskItem.ad_points = taskPrices[i];

            // The entry whose name equals the shendu_task string gets the two sign tags; every
            // other entry gets the two no-ceiling tags.
            if (adTaskItem.ad_name.equals(getString(R.string.shendu_task))) {
                adTaskItem.tags.add(new ColoredText(getString(R.string.sign_1)));
                adTaskItem.tags.add(new ColoredText(getString(R.string.sign_2)));
            } else {
                adTaskItem.tags
                        .add(new ColoredText(getString(R.string.no_ceiling_on_1)));
                adTaskItem.tags
                        .add(new ColoredText(getString(R.string.no_ceiling_on_2)));
            }
            // isAD false marks these as built-in entries. onItemClick handles such entries by
            // matching their names against taskItems.
            adTaskItem.isAD = false;
            taskItems.add(adTaskItem);
        }
        // The adapter is given displayItems itself, so later clears and additions to that list
        // show up after notifyDataSetChanged.
        displayItems.clear();
        displayItems.addAll(taskItems);

        taskAdapter = new AdTaskAdapter(context,
                displayItems);
        taskListView.setAdapter(taskAdapter);
        taskListView.setOnItemClickListener(this);

        recordAdapter = new TaskRecordAdapter();
        recordListView.setAdapter(recordAdapter);

        // Page order here defines FIRST_PAGE as the task list and SECOND_PAGE as the records.
        List<View> views = new ArrayList<View>();
        views.add(taskView);
        views.add(recordView);

        TaskPagerAdapter pagerAdapter = new TaskPagerAdapter(views);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setCurrentItem(FIRST_PAGE);

        // The tab highlight is set directly, because setCurrentItem(0) on a new adapter does not
        // fire onPageSelected.
        taskListTab.setSelected(true);
        taskRecordTab.setSelected(false);

        // Both loads are started here. Each method skips the request if its flag shows a load
        // already pending.
        loadRecords();
        loadTaskList();


    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Tapping the empty-record message hides it, shows the progress layout and retries the
            // record load.
            case R.id.empty_textview:
                emptyText.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                loadRecords();
                break;
            case R.id.task_record_btn_reload:
                progressLayout.setVisibility(View.VISIBLE);
                loadRecords();
                break;
            case R.id.footer_textview:
                // The footer acts as a retry button only while it is visible and shows exactly the
                // network-error string. It then swaps to the loading view and requests records
                // again.
                if (context.getString(R.string.reload_error_setting_network).equals(
                        footerText.getText().toString().trim())
                        && footerText.getVisibility() == View.VISIBLE) {
                    footerText.setVisibility(View.GONE);
                    footerLoadingView.setVisibility(View.VISIBLE);
                    loadRecords();
                }
                break;
            // Tab taps only move the pager. The tab highlight and event reporting follow in
            // MyOnPageChangeListener.
            case R.id.txt_task_list:
                viewPager.setCurrentItem(FIRST_PAGE);
                break;
            case R.id.txt_task_record:
                viewPager.setCurrentItem(SECOND_PAGE);
                break;
        }
    }

    private void loadRecords() {

        // recordLoading is set before the thread starts, so repeated taps or load-more calls start
        // only one TaskRecordLoader at a time.
        if (!recordLoading) {
            recordLoading = true;
            new Thread(new TaskRecordLoader(this)).start();
        }
    }

    private void loadTaskList() {
        // Same single-flight guard for the task list, using listLoading and AdvertTaskLoader.
        if (!listLoading) {
            listLoading = true;
            new Thread(new AdvertTaskLoader(this)).start();
        }
    }

    final void loadDianjoyList(final Context context, int startIndex, int pageLimit) {
        DebugLog.info("showOrUpdateDianjoyOffer", "getAdList()");
        // The offer request goes through DevInit.getList with the given paging values, and its
        // result is delivered to a DianjoyOfferListener that holds this fragment.
        if (!dianjoyLoading) {
            dianjoyLoading = true;
            DevInit.getList(context, startIndex, pageLimit, new DianjoyOfferListener(this));
        }
    }

    final void loadWapsList() {
        // Starts one AdLoadTask thread, guarded by wapsLoading.
        if (!wapsLoading) {
            wapsLoading = true;
            new Thread(new AdLoadTask(this)).start();
        }
    }

    // Refreshes the state label of each self-served task from the locally stored task records.
    void updateTaskStates(boolean notifyAdapter) {
        // Only entries marked isSelf are relabelled; the others keep their state. Each entry is
        // looked up in TaskDatabase by its package name.
        if (displayItems != null) {

            for (int i = 0; i < displayItems.size(); i++) {
                AdTaskItem adTaskItem = displayItems.get(i);
                if (!adTaskItem.isSelf) {
                    continue;
                }

                String downloadUrl = adTaskItem.ad_download;
                String key = adTaskItem.ad_packname;
                TaskInfo task = TaskDatabase.getAdTask(context, key);
                // For adType 2 a state 6 task is finished only when signCount reaches
                // signMaxCount. Before that, the label depends on whether signDay equals
                // today's day of the month.
                if (task != null && task.state == 6) {
                    // Sign-style tasks look up their sign record by package name; the code expects
                    // it to exist. A signCount of 3 with signMaxCount 3, for example, counts as
                    // finished.
                    if (task.adType == 2) {
                        TaskInfo signTaskInfo = TaskDatabase.getSignTask(context, task.packageName);
                        if (signTaskInfo.signCount >= signTaskInfo.signMaxCount) {
                            adTaskItem.state = getString(R.string.ad_task_finish);
                        } else {
                            // Only the day of the month is compared. If signDay is 14 and today is
                            // the 14th, the label says sign tomorrow; on the 15th it says sign
                            // today. A sign on the 14th of the previous month also yields the
                            // tomorrow label on the 14th.
                            int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                            if (currentDay != signTaskInfo.signDay) {
                                adTaskItem.state = context
                                        .getString(R.string.state_today_sign);
                            } else {
                                adTaskItem.state = context
                                        .getString(R.string.state_tomorrow_sign);
                            }
                        }
                    } else {
                        adTaskItem.state = getString(R.string.ad_task_finish);
                    }
                } else if (AppInstallChecker.isInstalled(context, key) && task != null) {
                    if (task.adType == 3) {
                        if (task.state == 8) {
                            adTaskItem.state = context.getString(R.string.state_exam);
                        } else if (task.state == 5) {
                            adTaskItem.state = context.getString(R.string.state_wait_commit);
                        } else if (task.state == 4) {
                            adTaskItem.state = context.getString(R.string.state_task_error);
                        } else if (task.state == 9) {
                            adTaskItem.state = context.getString(R.string.state_exam_nopass);
                        } else {
                            adTaskItem.state = context.getString(R.string.state_doing);
                        }
                    } else {
                        adTaskItem.state = getString(R.string.ad_task_installed);
                    }
                } else {
                    // Without an installed app, adTypes 4, 8 and 7 map only the states listed
                    // here. Any other state leaves the entry's previous label unchanged.
                    if (task != null && task.adType == 4) {
                        if (task.state == 8) {
                            adTaskItem.state = context.getString(R.string.state_exam);
                        } else if (task.state == 4) {
                            adTaskItem.state = context.getString(R.string.state_task_error);
                        } else if (task.state == 9) {
                            adTaskItem.state = context
                                    .getString(R.string.state_exam_nopass);
                        } else if (task.state == 7) {
                            adTaskItem.state = context
                                    .getString(R.string.state_wait_commit);
                        }

                    } else if (task != null && task.adType == 8) {
                        if (task.state == 6) {
                            adTaskItem.state = context.getString(R.string.task_ok);
                        } else if (task.state == 7) {
                            adTaskItem.state = context.getString(R.string.state_task_onging);
                        }
                    } else if (task != null && task.adType == 7) {
                        if (task.state == 4) {
                            adTaskItem.state = getString(R.string.state_task_error);
                        } else if (task.state == 7) {
                            adTaskItem.state = getString(R.string.state_task_onging);
                        } else if (task.state == 6) {
                            adTaskItem.state = getString(R.string.ad_task_finish);
                        }
                    } else {

                        // Entries without a matching record fall back to download progress for
                        // their download URL: downloaded, downloading, or an empty label.
                        if (!TextUtils.isEmpty(downloadUrl)) {
                            if (DownloadChecker.isDownloaded(downloadUrl)) {
                                adTaskItem.state = getString(R.string.ad_task_downloaded);
                            } else if (DownloadChecker.isDownloading(downloadUrl)) {
                                adTaskItem.state = getString(R.string.ad_task_downloading);
                            } else {
                                adTaskItem.state = "";
                            }
                        } else {
                            adTaskItem.state = "";
                        }
                    }
                }

            }

            // The adapter is notified through runOnUiThread, so the list is refreshed on the main
            // thread whichever thread calls this method. The notify is skipped when the fragment
            // has no activity or adapter yet.
            if (notifyAdapter && this.activity != null && taskAdapter != null) {
                this.activity.runOnUiThread(new NotifyAdapterTask(this));
            }
        }
    }

    /**
     * Builds the common request parameters as JSON, encrypts the text, URL-encodes it as UTF-8 and
     * appends it as the info query value. On any exception the base URL with an empty info value
     * is returned.
     */
    final String getAdUrl() {
        String url = "http://api.example/apiAd/show?info=";
        try {
            JSONObject params = CommonParams.buildCommonParams(context);
            String encrypted = URLEncoder.encode(EncryptUtil.encrypt(params.toString()), "utf-8");
            url = "http://api.example/apiAd/show?info=" + encrypted;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    final String getTaskListUrl() {
        String url = "http://api.example/api2/task_list?info=";
        try {
            JSONObject params = CommonParams.buildCommonParams(context);
            // begin_num continues from the rows already loaded: with 20 rows in recordPages it is
            // 21. end_num is always PAGE_SIZE, 10, whatever the begin value.
            params.put("begin_num", recordPages.size() + 1);
            params.put("end_num", PAGE_SIZE);
            String encrypted = URLEncoder.encode(EncryptUtil.encrypt(params.toString()), "utf-8");
            url = "http://api.example/api2/task_list?info=" + encrypted;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }


    /**
     * Inflates the record list footer, keeps its loading view and text for later toggling, and
     * registers this fragment for load-more.
     */
    private void addFooterView() {
        View footerView = LayoutInflater.from(context).inflate(
                R.layout.foot_refresh_layout, null);
        footerLoadingView = (TwoBallsLoadingView) footerView
                .findViewById(R.id.footer_loading_view);
        footerText = (TextView) footerView.findViewById(R.id.footer_textview);
        footerText.setOnClickListener(this);
        recordListView.addFooterView(footerView);
        recordListView.setOnLoadMoreListener(this);
    }

    @Override
    public void onLoadMore() {
        // Loading continues only while the footer's loading view is not GONE, so hiding that view
        // stops further page requests.
        if (footerLoadingView.getVisibility() != View.GONE) {
            loadRecords();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // Only the task list is handled. Login is required before any entry opens, otherwise a
        // toast is shown.
        if (parent.getId() == R.id.task_list_layout) {
            if (!CashApplication.getInstance().getSettings().loggedIn) {
                ToastUtil.show(context, R.string.no_login);
                return;
            } else {
                Log.i("debug", "position: " + position);
                AdTaskItem advertInfo = (AdTaskItem) parent
                        .getItemAtPosition(position);
                if (advertInfo != null) {


                    // The apprentice entry switches the main activity's tab, so setMainActivity
                    // must have been called before such a click.
                    if (advertInfo.ad_name.equals(getString(R.string.task_name_shoutu))) {

                        mainActivity.switchToApprenticeTab();
                        return;
                    }

                    if (advertInfo.ad_name.equals(getString(R.string.daily_sign_title))) {
                        Intent intent = new Intent(context,
                                UserSignTaskActivity.class);
                        intent.putExtra("advertInfo", advertInfo);
                        startActivity(intent);
                        EventReporter.reportEvent(context, EventReporter.eventUserSign,
                                EventReporter.click, advertInfo.ad_name);
                        return;
                    }

                    // isAD entries come from ad sources. isSelf picks the own-ad path; otherwise
                    // the entry opens AdDianLeTaskDetailActivity.
                    if (advertInfo.isAD) {

                        if (advertInfo.isSelf) {
                            // ad_begin_time is compared against the current epoch milliseconds, so
                            // a task whose start is still in the future is refused.
                            if (System.currentTimeMillis() < advertInfo.ad_begin_time) {
                                ToastUtil.show(context,
                                        R.string.task_nostart);
                                return;
                            } else if (Integer
                                    .parseInt(advertInfo.ad_remain) == 0
                                    && !TaskDatabase.hasAdTask(
                                    context, advertInfo.ad_packname)) {

                                ToastUtil.show(context,
                                        R.string.task_zone);
                                return;
                            }

                            // ad_op_type picks the detail screen: 3 checked task, 4 HTML task, 6
                            // lucky task. Types 7, 8 and any other value all open
                            // AdTaskDetailsActivity, differing only in the reported event.
                            if (advertInfo.ad_op_type == 3) {
                                Intent intent = new Intent(context,
                                        AdCheckedTaskDetailsActivity.class);
                                intent.putExtra("advertInfo", advertInfo);
                                startActivity(intent);
                                EventReporter.reportEvent(context, EventReporter.eventApkTask,
                                        EventReporter.click, advertInfo.ad_name);

                            } else if (advertInfo.ad_op_type == 4) {


                                Intent intent = new Intent(context,
                                        HtmlTaskDetailsActivity.class);
                                intent.putExtra("advertInfo", advertInfo);
                                startActivity(intent);
                                EventReporter.reportEvent(context, EventReporter.eventHtmlCheckedTask, EventReporter.click, advertInfo.ad_name);

                            } else if (advertInfo.ad_op_type == 6) {

                                Intent intent = new Intent(context,
                                        LuckyTaskActivity.class);
                                intent.putExtra("advertInfo", advertInfo);
                                startActivity(intent);
                                EventReporter.reportEvent(context, EventReporter.eventLuckyTask, EventReporter.click, advertInfo.ad_name);
                            } else if (advertInfo.ad_op_type == 7) {
                                Intent intent = new Intent(context,
                                        AdTaskDetailsActivity.class);
                                intent.putExtra("advertInfo", advertInfo);
                                startActivity(intent);
                                EventReporter.reportEvent(context, EventReporter.eventHtmlQuickTask, EventReporter.click, advertInfo.ad_name);
                            } else if (advertInfo.ad_op_type == 8) {
                                Intent intent = new Intent(context,
                                        AdTaskDetailsActivity.class);
                                intent.putExtra("advertInfo", advertInfo);
                                startActivity(intent);
                                EventReporter.reportEvent(context, EventReporter.eventHtmlQuickTask, EventReporter.click, advertInfo.ad_name);
                            } else {
                                Intent intent = new Intent(context,
                                        AdTaskDetailsActivity.class);
                                intent.putExtra("advertInfo", advertInfo);
                                startActivity(intent);
                                EventReporter.reportEvent(context, EventReporter.eventApkTask,
                                        EventReporter.click, advertInfo.ad_name);
                            }
                        } else {
                            Intent intent = new Intent(context,
                                    AdDianLeTaskDetailActivity.class);
                            intent.putExtra("advertInfo", advertInfo);
                            startActivity(intent);
                            // The reported label gets a prefix chosen by AD_type, 3 or anything
                            // else, so the two offer sources can be told apart in events.
                            if (advertInfo.AD_type == 3) {
                                EventReporter.reportEvent(context, EventReporter.eventApkTask,
                                        EventReporter.click, "万普_" + advertInfo.ad_name);
                            } else {
                                EventReporter.reportEvent(context, EventReporter.eventApkTask,
                                        EventReporter.click, "点乐_" + advertInfo.ad_name);
                            }

                        }



                    } else {
                        // With userId 123, for example, the id passed on is "2,123,1".
                        String offerUserId = "2,"
                                + CashApplication.getInstance().getSettings().userId
                                + ",1";

                        // Built-in entries are matched by name against taskItems positions 1, 2
                        // and 0, so taskItems must hold at least three entries when such an entry
                        // is clicked.
                        if (advertInfo.ad_name
                                .equals(taskItems.get(1).ad_name)) {

                            e_2.a(context).a(offerUserId);
                            e_2.a(context).f();
                            EventReporter.reportEvent(context, EventReporter.eventApkTask,
                                    EventReporter.click, advertInfo.ad_name);
                            return;
                        } else if (advertInfo.ad_name
                                .equals(taskItems.get(2).ad_name)) {
                            startActivity(new Intent(context,
                                    AdDianLePointsActivity.class));
                            EventReporter.reportEvent(context, EventReporter.eventApkTask,
                                    EventReporter.click, advertInfo.ad_name);
                            return;
                        } else if (advertInfo.ad_name
                                .equals(taskItems.get(0).ad_name)) {
                            // Opens the task wall with an app key, the default language and the
                            // composed user id as intent extras.
                            Intent intent = new Intent(context,
                                    TaskWallActivity.class);
                            intent.putExtra(com.valmetra.sdk.d.TaskWallExtras.EXTRA_APP_KEY, "YOUR_APP_ID");
                            intent.putExtra(com.valmetra.sdk.d.TaskWallExtras.EXTRA_LANGUAGE,
                                    com.valmetra.sdk.d.TaskWallExtras.DEFAULT_LANGUAGE);
                            intent.putExtra(com.valmetra.sdk.d.TaskWallExtras.EXTRA_USER_ID, offerUserId);
                            startActivity(intent);
                            EventReporter.reportEvent(context, EventReporter.eventApkTask,
                                    EventReporter.click, advertInfo.ad_name);
                            return;
                        }
                    }
                }
            }
        }

    }


    @SuppressWarnings("deprecation")
    final void loadNotes() {

        // loadingNotes keeps a second fetch thread from starting while one is running.
        if (!loadingNotes) {
            loadingNotes = true;
            // MessageFetchTask runs on its own thread and receives this fragment.
            new Thread(new MessageFetchTask(this)).start();
        }
    }

    /**
     * Same encrypted-info URL scheme as getAdUrl, for the note endpoint.
     */
    final String getNoteUrl() {

        String url = "http://api.example/apiContent/note?info=";
        try {
            JSONObject params = CommonParams.buildCommonParams(context);
            String encrypted = URLEncoder.encode(EncryptUtil.encrypt(params.toString()), "utf-8");
            url = "http://api.example/apiContent/note?info=" + encrypted;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume returns the pager to the task list page and starts a ReloadTask thread.
        viewPager.setCurrentItem(FIRST_PAGE);
        if (isAdded()) {
            new Thread(new ReloadTask(this)).start();
            // Index 1 is checked for the daily sign entry. Once signInfo reports it signed,
            // its tags switch to the signed label and signedToday stops this check on later
            // resumes.
            if (!signedToday && displayItems != null && displayItems.size() > 1) {
                // Only the entry at index 1 is checked. If signInfo reports signed, its tags are
                // replaced by one signed tag and the list is refreshed.
                AdTaskItem item = displayItems.get(1);
                if (item.ad_name.equals(getString(R.string.daily_sign_title))) {
                    ConfigItem signInfo = CashApplication.getInstance().getSignInfo();
                    if (signInfo != null && signInfo.signed) {
                        signedToday = true;
                        item.tags.clear();
                        item.tags.add(new ColoredText(getString(R.string.daily_signed), true));
                        if (taskAdapter != null) {
                            taskAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
        // Flipping starts here and stops in onPause, so the notices cycle only while the fragment
        // is resumed.
        if (flipper != null) {
            flipper.startFlipping();
        }
    }

    /**
     * Clears both record lists so the next request starts again at begin_num 1. Nothing is cleared
     * while a load is running.
     */
    public void reloadRecords() {
        if (!recordLoading) {
            recordItems.clear();
            recordPages.clear();
            loadRecords();
        }

    }


    @Override
    public void onRefresh() {
        // On the task page, all task source lists are cleared before reloading. If a load is
        // already running, the spinner is just stopped and the current load keeps going.
        if (viewPager.getCurrentItem() == FIRST_PAGE) {
            if (!listLoading) {
                displayItems.clear();
                ownAdItems.clear();
                wapsItems.clear();
                dianjoyOfferItems.clear();
                loadTaskList();
            } else {
                taskRefresh.setRefreshing(false);
            }
        } else if (viewPager.getCurrentItem() == SECOND_PAGE) {
            // On the record page, both record lists are cleared so paging restarts from the first
            // row.
            if (!recordLoading) {
                recordItems.clear();
                recordPages.clear();
                loadRecords();
            } else {
                recordRefresh.setRefreshing(false);
            }
        }
    }

    public void refreshTaskStates() {
        // Relabels the visible tasks and notifies the adapter when no task list load is running;
        // otherwise it only stops the refresh spinner.
        if (!listLoading) {
            updateTaskStates(true);
        } else {
            taskRefresh.setRefreshing(false);
        }
    }

    public void loadDianjoyOffers() {
        // Offers are requested only when dianjoyEnabled is set and no request is pending.
        if (!dianjoyLoading && dianjoyEnabled) {
            loadDianjoyList(context, startIndex, pageLimit);
        }
    }

    /**
     * Guarded like loadDianjoyOffers, by wapsLoading and wapsEnabled.
     */
    public void loadWapsOffers() {
        if (!wapsLoading && wapsEnabled) {
            loadWapsList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (flipper != null) {
            flipper.stopFlipping();
        }
    }

    @Override
    public void  onDestroy() {
        super.onDestroy();
        // Drops any STATE_DONE still queued, so initHandler does not handle it after the fragment
        // is destroyed.
        initHandler.removeMessages(STATE_DONE);
    }

    /**
     * Needed by onItemClick to switch to the apprentice tab.
     */
    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
