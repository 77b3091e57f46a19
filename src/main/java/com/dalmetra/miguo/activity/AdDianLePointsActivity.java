/*
 * Loads a task list from DevInit into items, which TaskListAdapter displays. A loading flag keeps
 * only one list request in flight. Pull-to-refresh, the reload button and a tap on the empty view
 * all go through refreshTasks. The total money is queried again on every resume. Award callbacks
 * post to addPointsHandler.
 */
package com.dalmetra.miguo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltevel.AdType;
import com.weltevel.DevInit;
import com.weltevel.OnAddPointsListener;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.adapter.TaskListAdapter;
import com.dalmetra.miguo.base.BaseActivity;
import com.dalmetra.miguo.model.TaskItem;
import com.dalmetra.miguo.util.BannerHelper;
import com.dalmetra.miguo.view.FooterListView;

import java.util.ArrayList;

/**
 * Lists tasks from the DevInit SDK. Item clicks start the matching download, and point results are
 * forwarded to addPointsHandler.
 */
public class AdDianLePointsActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener, OnAddPointsListener {

	private static final int STATE_1 = 1;
	private static final int STATE_2 = 2;
	private static final int STATE_3 = 3;

	/**
	 * MSG_REFRESH is posted 5 seconds after a successful award, and MSG_FAILED is posted at once
	 * when an award fails.
	 */
	private static final int MSG_REFRESH = 1;
	private static final int MSG_FAILED = 2;

	SwipeRefreshLayout refreshLayout; // 下拉刷新布局
	private Button reloadButton; // 重新加载按钮
	RelativeLayout noWifiLayout; // 没有Wifi 布局
	RelativeLayout progressLayout; // 任务加载中布局
	FooterListView listView; // 任务列表显示
	TextView emptyView; // 加载数据失败显示布局
	TaskListAdapter adapter;
	/**
	 * Set before each list request; while it is true, further loads are refused.
	 */
	boolean loading; // 任务列表加载中...
	/**
	 * The adapter is built on this same list object.
	 */
	ArrayList<TaskItem> items = new ArrayList<TaskItem>();

	Handler taskListHandler = new TaskListHandler(this);
	Handler addPointsHandler = new AddPointsHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dl_task);
		// 初始化头部
		BannerHelper.setBannerTitleResWithBack(activity,
				R.string.ad_dianle_activity_title);
		initViews();
		// 加载列表元素
		loadData();
	}

	private void initViews() {
		// 下拉刷新
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.addltask_refresh_layout);
		refreshLayout.setColorScheme(R.color.holo_green_light,
				R.color.holo_blue_bright, R.color.holo_orange_light,
				R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(this);

		reloadButton = (Button) findViewById(R.id.addltask_btn_reload);
		noWifiLayout = (RelativeLayout) findViewById(R.id.addltask_result_rl_no_wifi);
		progressLayout = (RelativeLayout) findViewById(R.id.addltask_rl_progressBar);

		// 设置点击事件监听
		reloadButton.setOnClickListener(this);
		emptyView = (TextView) findViewById(R.id.empty_textview);
		emptyView.setOnClickListener(this);

		// 设置任务列表
		listView = (FooterListView) findViewById(R.id.addltask_list_layout);
		adapter = new TaskListAdapter(context, items);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	// 加载列表元素
	private void loadData() {
		loadTaskList(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 更新铜钱数
		loadTotalMoney();
	}

	/**
	 * 获取铜钱数
	 * */
	private void loadTotalMoney() {
		// TotalMoneyListener receives the result.
		DevInit.getTotalMoney(context, new TotalMoneyListener(this));
	}

	/**
	 * 加载任务详情
	 * 
	 * @param context
	 */
	private void loadTaskList(Context context) {
		if (loading) {
			// 加载中...
			refreshLayout.setRefreshing(false);
			return;
		}
		loading = true;
		// 调用点乐的接口加载任务
		DevInit.getTaskAdList(context, new AdTaskListListener(this));
	}

	// 下拉刷新的事件
	@Override
	public void onRefresh() {
		refreshTasks();
	}

	/**
	 * 刷新任务列表
	 */
	public void refreshTasks() {
		loadTaskList(context);
	}

	// 重新加载
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addltask_btn_reload:
			// 点击按钮重新加载
			progressLayout.setVisibility(View.VISIBLE);
			refreshTasks();
			break;
		case R.id.empty_textview:
			// 空项点击，重新加载
			emptyView.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			refreshTasks();
			break;
		default:
			break;
		}
	}

	/**
	 * 处理任务事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// sign task
		if (items.get(position).getTaskType() == 0) {
			DevInit.download(context, items.get(position).getTaskId(),
					AdType.ADSIGNTASKLIST, this);
		} else if (items.get(position).getTaskType() == 1) {
			DevInit.download(context, items.get(position).getTaskId(),
					AdType.ADTIMETASKLIST, this);
		} else if (items.get(position).getTaskType() == 2) {
			DevInit.download(context, items.get(position).getTaskId(),
					AdType.ADINSTALLTASKLIST, this);
		}
	}

	@Override
	public void addPointsFailed(String reason) {
		// A failed award posts MSG_FAILED at once.
		addPointsHandler.sendEmptyMessage(MSG_FAILED);
	}

	@Override
	public void addPointsSucceeded(String pointsName, String orderId, int totalPoints) {
		// 5 * 1000 ms gives a 5-second delay before MSG_REFRESH is handled.
		addPointsHandler.sendEmptyMessageDelayed(MSG_REFRESH, 5 * 1000);
	}
}
