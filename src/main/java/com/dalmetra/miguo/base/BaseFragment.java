package com.dalmetra.miguo.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the main screen's tab fragments. It keeps the host activity, set when attached.
 */
public class BaseFragment extends Fragment {

    public Context context;
    public Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity;
    }
}
