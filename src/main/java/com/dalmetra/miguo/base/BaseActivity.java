package com.dalmetra.miguo.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the app's plain activities. It keeps the activity itself under the names its subclasses
 * and their helpers read.
 */
public class BaseActivity extends Activity {

    public Context context;
    public Context mContext;
    public Context activityContext;
    public Activity activity;
    public Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mContext = this;
        activityContext = this;
        activity = this;
        mActivity = this;
    }
}
