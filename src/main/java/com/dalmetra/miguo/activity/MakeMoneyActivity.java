/*
 * Screen for automatic task mode. It fetches an ad list through DevInit.getList, lets the user
 * pick a task count and a network policy with two spinners, and starts DLTaskService with the
 * chosen count and the task names and packages. The count spinner starts disabled with a single
 * zero-task label. The Wi-Fi-only choice is kept in CounterStore under auto_task_only_wifi,
 * defaulting to true. The start button checks accessibility, the running flag, the count and then
 * the network, in that order.
 */
package com.dalmetra.miguo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltevel.DevInit;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.base.BaseActivity;
import com.dalmetra.miguo.service.DLTaskService;
import com.dalmetra.miguo.service.InstallAccessService;
import com.dalmetra.miguo.util.BannerHelper;
import com.dalmetra.miguo.util.CounterStore;
import com.dalmetra.miguo.util.NetworkUtil;
import com.dalmetra.miguo.util.ToastUtil;

import java.util.ArrayList;

public class MakeMoneyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private static final int DEFAULT_TASK_NUM = 5;

    /**
     * Cached accessibility state, refreshed on every onResume. The accredit row opens the settings
     * only while this is false.
     */
    private boolean accessGranted = false;
    private final int accessRequestCode = 1001;
    private final int settingsRequestCode = 1002;

    TextView expectIncomeText;
    Spinner taskNumSpinner;
    private Spinner netWorkSpinner;
    private Button startButton;
    private RelativeLayout readExplainLayout, accreditLayout;
    private CheckBox accreditCheckBox;
    ArrayAdapter<String> taskNumAdapter;

    /**
     * Values for the current count spinner position, read from taskPoints and taskNums at the same
     * index. selectedTaskNum stays 0 until a selection happens with loaded data, and 0 makes the
     * start button refuse.
     */
    int selectedPoints;
    int selectedTaskNum;

    /**
     * Parallel lists. taskNames and taskPackages are passed whole to DLTaskService. taskNumLabels
     * backs the count spinner. taskPoints and taskNums need one entry per label because
     * onItemSelected indexes them by spinner position.
     */
    ArrayList<String> taskNames = new ArrayList<String>();
    ArrayList<String> taskPackages = new ArrayList<String>();
    ArrayList<Integer> adPoints = new ArrayList<Integer>();
    ArrayList<String> taskNumLabels = new ArrayList<String>();
    ArrayList<Integer> taskPoints = new ArrayList<Integer>();
    ArrayList<Integer> taskNums = new ArrayList<Integer>();

    Handler loadHandler = new MakeMoneyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_money);
        BannerHelper.setBannerTitleWithBack(this, activityContext.getString(R.string.me_str_make_money));
        initViews();
        // Requests page 1 with a page count of 100, only after initViews has set up the spinners
        // and the adapter.
        loadTaskList(activityContext, 1, 100);
    }

    private void initViews() {
        expectIncomeText = (TextView) findViewById(R.id.tv_expect_can_income);
        // set task label
        taskNumSpinner = (Spinner) findViewById(R.id.sp_select_task_num);
        // Placeholder label for zero tasks, shown while the spinner is disabled and the point
        // lists are empty.
        taskNumLabels.add(getString(R.string.auto_task_zero_task, Integer.valueOf(0)));
        taskNumAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                taskNumLabels);
        taskNumAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        taskNumSpinner.setAdapter(taskNumAdapter);
        taskNumSpinner.setEnabled(false);
        netWorkSpinner = (Spinner) findViewById(R.id.sp_select_net_work);
        readExplainLayout = (RelativeLayout) findViewById(R.id.rl_please_read_explain);
        accreditLayout = (RelativeLayout) findViewById(R.id.rl_accredit_make_money);
        accreditCheckBox = (CheckBox) findViewById(R.id.setting_checkbox_accredit_make_money);
        startButton = (Button) findViewById(R.id.btn_start);
        startButton.setOnClickListener(this);
        // DLTaskService.isRunning is a static flag, so reopening this screen while the service
        // runs keeps the button locked.
        if (DLTaskService.isRunning) {
            startButton.setText(R.string.auto_task_running);
            startButton.setEnabled(false);
        } else {
            startButton.setText(R.string.auto_task_btn_start);
            startButton.setEnabled(true);
        }
        // spinner listener
        taskNumSpinner.setOnItemSelectedListener(this);
        taskNumSpinner.setTag(1);
        // Restores the saved policy. Position 0 means Wi-Fi only and position 1 means any network,
        // matching the mapping in onItemSelected.
        boolean onlyWifi = CounterStore.getBoolean(activityContext, "auto_task_only_wifi", true);
        if (onlyWifi) {
            netWorkSpinner.setSelection(0);
        } else {
            netWorkSpinner.setSelection(1);
        }
        netWorkSpinner.setOnItemSelectedListener(this);
        netWorkSpinner.setTag(2);
        readExplainLayout.setOnClickListener(this);
        accreditLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on each resume, so returning from the accessibility settings updates both
        // the checkbox and accessGranted.
        accessGranted = InstallAccessService
                .isAccessibilityEnabled(activityContext);
        if (accreditCheckBox != null) {
            accreditCheckBox.setChecked(accessGranted);
        }
    }

    /**
     * 从网络加载任务列表
     */
    private void loadTaskList(Context context, int pageIndex, int pageCount) {
        // Results go to a MakeMoneyAdListListener that holds this activity.
        DevInit.getList(context, pageIndex, pageCount, new MakeMoneyAdListListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_please_read_explain:
                Intent readIntent = new Intent(activityContext, HelpActivity.class);
                readIntent.putExtra("title",
                        activityContext.getResources().getString(R.string.me_str_make_money));
                readIntent.putExtra("url", "http://a.appserver.example/baorule/index");
                startActivity(readIntent);
                break;
            case R.id.rl_accredit_make_money:
                // open accessibility settings in system
                if (!accessGranted) {
                    Intent openAccessIntent = new Intent(activityContext, GuideActivity.class);
                    try {
                        startActivity(new Intent(
                                android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS));
                        startActivity(openAccessIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btn_start:
                // start the task service
                if (InstallAccessService.isAccessibilityEnabled(activityContext)) {
                    if (!DLTaskService.isRunning) {
                        // if number of tasks > 0 , start download.
                        if (selectedTaskNum > 0) {
                            boolean onlyWifi = CounterStore.getBoolean(activityContext,
                                    "auto_task_only_wifi", true);
                            // In Wi-Fi-only mode the service starts only with Wi-Fi connected. The
                            // intent carries task_num together with the full taskNames and
                            // taskPackages lists, not only the first task_num entries.
                            if (onlyWifi) {
                                if (NetworkUtil.isWifiConnected(activityContext)) {
                                    ToastUtil.show(activityContext, R.string.auto_task_btn_start);
                                    Intent startIntent = new Intent(activityContext, DLTaskService.class);
                                    startIntent.putExtra("task_num", selectedTaskNum);
                                    startIntent.putStringArrayListExtra("task_names", taskNames);
                                    startIntent.putStringArrayListExtra("task_packages",
                                            taskPackages);
                                    startService(startIntent);
                                    // The button is locked locally. Within this class it is
                                    // re-enabled only by a later initViews that finds isRunning
                                    // false.
                                    startButton.setText(R.string.auto_task_running);
                                    startButton.setEnabled(false);
                                } else {
                                    ToastUtil.show(activityContext, R.string.auto_task_no_wifi);
                                }
                            } else {
                                // no matter what, start the service
                                ToastUtil.show(activityContext, R.string.auto_task_btn_start);
                                Intent startIntent = new Intent(activityContext, DLTaskService.class);
                                startIntent.putExtra("task_num", selectedTaskNum);
                                startIntent.putStringArrayListExtra("task_names", taskNames);
                                startIntent.putStringArrayListExtra("task_packages", taskPackages);
                                startService(startIntent);
                                startButton.setText(R.string.auto_task_running);
                                startButton.setEnabled(false);
                            }
                        } else {
                            ToastUtil.show(activityContext, R.string.auto_task_task_null);
                        }
                    } else {
                        ToastUtil.show(activityContext, R.string.auto_task_running);
                    }
                } else {
                    ToastUtil.show(activityContext, R.string.auto_task_open_accessibility);
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        switch (parent.getId()) {
            case R.id.sp_select_net_work:
                // Saves the network choice as soon as it is made; positions other than 0 and 1
                // change nothing.
                if (position == 0) {
                    CounterStore.putBoolean(activityContext, "auto_task_only_wifi", true);
                } else if (position == 1) {
                    CounterStore.putBoolean(activityContext, "auto_task_only_wifi", false);
                }
                break;
            case R.id.sp_select_task_num:
                // The guard covers the placeholder stage, when the spinner has a label but
                // taskPoints is empty. For example, choosing position 2 sets selectedPoints to
                // taskPoints.get(2) and selectedTaskNum to taskNums.get(2), then shows those
                // points.
                if (taskPoints.size() > 0) {
                    selectedPoints = taskPoints.get(position);
                    selectedTaskNum = taskNums.get(position);
                    expectIncomeText.setText(getString(R.string.auto_task_points, selectedPoints));
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
