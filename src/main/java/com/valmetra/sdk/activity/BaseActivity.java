package com.valmetra.sdk.activity;

import android.app.Activity;

/**
 * Common base of the task wall's activities.
 */
public class BaseActivity extends Activity {

}
