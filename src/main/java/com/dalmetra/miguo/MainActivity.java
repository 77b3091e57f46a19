/*
 * Hosts four pages (task, apprentice, withdrawals, me) in a ViewPager driven by a bottom tab bar,
 * and keeps the offer-wall point counts in sync with them. onCreate wires the tabs and fragments,
 * then starts analytics, push, update checks and the ad SDKs with a user id built from the saved
 * settings. Each onResume polls four score sources: Waps points by callback, Youmi points
 * directly, the stored me_score counter, and the Dianle total through TotalMoneyListenerImpl. Any
 * stored count that changes leads to refreshAdList, which reloads task records and asks
 * TaskManager to refresh money info. The fragment fields are shared with those callbacks, so
 * FragmentAdapter keeps them pointing at the live fragments.
 */
package com.dalmetra.miguo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldenor.appchooser.BannerCache;
import com.meldenor.appchooser.PointsNotifier;
import com.weltevel.DevInit;
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.base.BaseFragment;
import com.dalmetra.miguo.base.BaseFragmentActivity;
import com.dalmetra.miguo.dialog.ExitDialog;
import com.dalmetra.miguo.api.TaskManager;
import com.dalmetra.miguo.fragment.ApprenticeFragment;
import com.dalmetra.miguo.fragment.MeFragment;
import com.dalmetra.miguo.fragment.TaskFragment;
import com.dalmetra.miguo.fragment.WithdrawalsFragment;
import com.dalmetra.miguo.util.ToastUtil;
import com.dalmetra.miguo.util.CounterStore;
import com.dalmetra.miguo.util.EventReporter;
import com.dalmetra.miguo.util.DebugLog;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import offerwall.youmi.sdk.YoumiManager;
import offerwall.youmi.sdk.os.OffersSession;
import offerwall.youmi.sdk.os.PointsStore;

public class MainActivity extends com.dalmetra.miguo.base.BaseFragmentActivity implements
        View.OnClickListener, PointsNotifier {

    private ViewPager viewPager;

    private TextView taskTab;
    private TextView apprenticeTab;
    private TextView withdrawalsTab;
    private TextView meTab;

    /**
     * Package-private so MoneyInfoCallback and TotalMoneyListenerImpl can reach the task and
     * withdrawals pages; instantiateItem may replace these instances with restored ones.
     */
    TaskFragment taskFragment;
    private ApprenticeFragment apprenticeFragment;
    WithdrawalsFragment withdrawalsFragment;
    private MeFragment meFragment;

    /**
     * Last value of the stored me_score counter seen by this activity; checkMeScore compares
     * against it to notice a change.
     */
    private long lastMeScore;

    /**
     * Page positions, matching the case order in FragmentAdapter.getItem.
     */
    private final int taskTabIndex = 0;
    private final int apprenticeTabIndex = 1;
    private final int withdrawalsTabIndex = 2;
    private final int meTabIndex = 3;

    // Shared by the Waps and Youmi checks: the first result only stores the value
    private boolean isFirstSync = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById only finds views of the
        // current content.
        setContentView(R.layout.activity_main);

        // initViews runs first because initFragments calls selectTab, which touches all four tab
        // views.
        initViews();
        initFragments();


        AnalyticsConfig.setAppkey(this, "YOUR_UMENG_APP_KEY");
        AnalyticsConfig.setChannel(CashApplication.getInstance().getChannel());
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);

        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.enable();

        // The settings user id goes between a fixed prefix and suffix, e.g. user 42 gives
        // "2,42,1"; the same string goes to both the Waps and Dianle SDKs.
        String userId = "2," + CashApplication.getInstance().getSettings().userId + ",1";
        DebugLog.error("userId", userId);
        BannerCache.init("YOUR_WAPS_APP_ID", CashApplication.getInstance().getChannel(), this);
        // getInstance is used only after init above has set up the cache.
        BannerCache.getInstance(this).setUserId(userId);

        DevInit.initGoogleContext(this, getString(R.string.ad_dianle_appid), "cid");
        DevInit.setCurrentUserID(this, userId);
        YoumiManager.getInstance(this.context).init("YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET", false);
        // The Youmi manager is initialised before its offers session starts; onDestroy stops this
        // session.
        OffersSession.getInstance(this.context).start();

        // Seeds lastMeScore, so the first checkMeScore refreshes only if the counter changed after
        // creation.
        lastMeScore = CounterStore.getLong(context, "me_score");
    }

    /**
     * Looks up the pager and the four bottom tabs, and routes every tab click to onClick.
     */
    public void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager_content);
        taskTab = (TextView) findViewById(R.id.txt_menu_bottom_task);
        apprenticeTab = (TextView) findViewById(R.id.txt_menu_bottom_apprentice);
        withdrawalsTab = (TextView) findViewById(R.id.txt_menu_bottom_withdrawals);
        meTab = (TextView) findViewById(R.id.txt_menu_bottom_me);
        taskTab.setOnClickListener(this);
        apprenticeTab.setOnClickListener(this);
        withdrawalsTab.setOnClickListener(this);
        meTab.setOnClickListener(this);
    }

    /**
     * Creates one instance of each page; only the task and me pages receive this activity so they
     * can call back into it. The pager starts on the task page without animation.
     */
    public void initFragments() {
        taskFragment = new TaskFragment();
        taskFragment.setMainActivity(this);

        apprenticeFragment = new ApprenticeFragment();
        withdrawalsFragment = new WithdrawalsFragment();
        meFragment = new MeFragment();
        meFragment.setMainActivity(this);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        selectTab(taskTab);
        viewPager.setCurrentItem(taskTabIndex, false);
    }

    @Override
    public void onClick(View view) {
        // Each tab marks itself selected, jumps without animation to its page, and reports a click
        // event with the tab's label; other ids are ignored.
        switch (view.getId()) {
            case R.id.txt_menu_bottom_task:
                selectTab(taskTab);
                viewPager.setCurrentItem(taskTabIndex, false);
                EventReporter.reportEvent(context, EventReporter.eventPage, EventReporter.click, "任务");
                break;
            case R.id.txt_menu_bottom_apprentice:
                selectTab(apprenticeTab);
                viewPager.setCurrentItem(apprenticeTabIndex, false);
                EventReporter.reportEvent(context, EventReporter.eventPage, EventReporter.click, "收徒");
                break;
            case R.id.txt_menu_bottom_withdrawals:
                selectTab(withdrawalsTab);
                viewPager.setCurrentItem(withdrawalsTabIndex, false);
                EventReporter.reportEvent(context, EventReporter.eventPage, EventReporter.click, "提现");
                break;
            case R.id.txt_menu_bottom_me:
                selectTab(meTab);
                viewPager.setCurrentItem(meTabIndex, false);
                EventReporter.reportEvent(context, EventReporter.eventPage, EventReporter.click, "我的");
                break;
            default:
        }
    }

    /**
     * Clears the selected state on all four tabs before setting it on the given view, so among the
     * tabs only that one stays selected.
     */
    public void selectTab(TextView textView) {
        taskTab.setSelected(false);
        apprenticeTab.setSelected(false);
        withdrawalsTab.setSelected(false);
        meTab.setSelected(false);
        textView.setSelected(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Waps cache and stops the Youmi session started in onCreate, then asks for a
        // garbage collection.
        BannerCache.getInstance(this).close();
        OffersSession.getInstance(context).stop();
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground; the Waps answer arrives through getUpdatePoints
        // and the Dianle answer through TotalMoneyListenerImpl.
        BannerCache.getInstance(context).requestPoints(this);
        checkYoumiScore();
        checkMeScore();
        loadTotalMoney();

        // A logged-out state reports an event, shows a relogin message and finishes the activity,
        // after the score checks above have already been started.
        if (!CashApplication.getInstance().getSettings().loggedIn) {
            EventReporter.reportEvent(context, EventReporter.eventPage, EventReporter.loginout, "异常退出");
            ToastUtil.show(context, R.string.please_relogin);
            finish();
        }
    }


    /**
     * TotalMoneyListenerImpl compares the returned total with the stored dl_score and refreshes
     * only on change.
     */
    private void loadTotalMoney() {
        DevInit.getTotalMoney(this.context, new TotalMoneyListenerImpl(this));
    }


    /**
     * Refreshes only when me_score differs from lastMeScore: with 100 remembered and 120 stored,
     * lastMeScore becomes 120 and the ad list and task states refresh once; a later check that
     * still reads 120 does nothing.
     */
    private void checkMeScore() {
        long currentScore = CounterStore.getLong(this.context, "me_score");
        DebugLog.info("me checkMeScore", currentScore);
        if (this.lastMeScore != currentScore) {
            this.lastMeScore = currentScore;
            refreshAdList();
            this.taskFragment.refreshTaskStates();
        }
    }

    /**
     * After the first sync, a value that differs from the stored waps_points is saved, then the ad
     * list refreshes and the task page reloads Waps offers. On the first sync the value is only
     * saved.
     */
    @Override
    public void getUpdatePoints(String app, int earnings) {
        DebugLog.info("waps getUpdatePoints", earnings);
        if (!this.isFirstSync) {
            if (earnings != CounterStore.getInt(this.context, "waps_points")) {
                CounterStore.putInt(this.context, "waps_points", earnings);
                refreshAdList();
                this.taskFragment.loadWapsOffers();
            }
        } else {
            this.isFirstSync = false;
            CounterStore.putInt(this.context, "waps_points", earnings);
        }
    }

    @Override
    public void getUpdatePointsFailed(String app) {
    }

    /**
     * Reads the Youmi balance as a float; the comparison widens the stored int to float, and the
     * value is saved truncated, e.g. 12.7 is stored as 12.
     */
    public void checkYoumiScore() {
        float currentScore = PointsStore.getInstance(this.context).queryPoints();
        DebugLog.info("youmi checkYoumiScore", currentScore);
        if (!this.isFirstSync) {
            if (currentScore != CounterStore.getInt(this.context, "youmi_points")) {
                CounterStore.putInt(this.context, "youmi_points", (int) currentScore);
                refreshAdList();
            }
        } else {
            this.isFirstSync = false;
            CounterStore.putInt(this.context, "youmi_points", (int) currentScore);
        }
    }

    /**
     * Called by each score check that sees a change; it needs taskFragment, so it relies on
     * initFragments having run.
     */
    public void refreshAdList() {
        this.taskFragment.reloadRecords();
        // Withdrawal info is redrawn through MoneyInfoCallback only when the update succeeds.
        TaskManager.updateMoneyInfo(this.context, new MoneyInfoCallback(this));
    }

    /**
     * Redraws the withdrawals page directly, without the TaskManager update that refreshAdList
     * starts.
     */
    public void refreshWithdrawals() {
        this.withdrawalsFragment.updateMoneyInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit dialog; super.onKeyDown is not called for any key, and every key
        // returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ExitDialog dialog = new ExitDialog(this.context, 0);
            dialog.show();
        }
        return false;
    }

    /**
     * Same steps as tapping the apprentice tab, for callers outside the tab bar.
     */
    public void switchToApprenticeTab() {
        selectTab(apprenticeTab);
        viewPager.setCurrentItem(apprenticeTabIndex, false);
        EventReporter.reportEvent(this.context, EventReporter.eventPage, EventReporter.click, "收徒");
    }

    /**
     * Serves the four fragments built in initFragments by position; getCount fixes the pages at
     * four, so positions 0 to 3 match the tab index constants.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        private final int fragmentCount = 4;

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int pos) {
            BaseFragment fragment = null;
            // A position outside 0 to 3 leaves fragment null.
            switch (pos) {
                case 0:
                    fragment = MainActivity.this.taskFragment;
                    break;
                case 1:
                    fragment = MainActivity.this.apprenticeFragment;
                    break;
                case 2:
                    fragment = MainActivity.this.withdrawalsFragment;
                    break;
                case 3:
                    fragment = MainActivity.this.meFragment;
                    break;
            }
            return fragment;
        }

        /**
         * After a recreation the fragment manager hands back the fragments it restored instead of
         * asking getItem, so the fields follow the fragment that is shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            Object fragment = super.instantiateItem(container, pos);
            // Task and me pages get the activity again, because a restored instance did not pass
            // through initFragments.
            if (fragment instanceof TaskFragment) {
                taskFragment = (TaskFragment) fragment;
                taskFragment.setMainActivity(MainActivity.this);
            } else if (fragment instanceof ApprenticeFragment) {
                apprenticeFragment = (ApprenticeFragment) fragment;
            } else if (fragment instanceof WithdrawalsFragment) {
                withdrawalsFragment = (WithdrawalsFragment) fragment;
            } else if (fragment instanceof MeFragment) {
                meFragment = (MeFragment) fragment;
                meFragment.setMainActivity(MainActivity.this);
            }
            return fragment;
        }

        public int getCount() {
            return fragmentCount;
        }
    }
}
