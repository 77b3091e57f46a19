/*
 * Shows a full-screen guide page with a fixed message and no title bar, and taps on the root area
 * go to a GuideCloseListener. On KitKat and later, the status bar is made translucent and the root
 * layout is fitted to system windows.
 */
package com.dalmetra.miguo.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.base.BaseFragmentActivity;

public class GuideActivity extends BaseFragmentActivity {

	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_miuidetail);
		initViews();
	}
	
	private void initViews() {
		titleView = (TextView) findViewById(R.id.activity_miuidetail_tv);
		findViewById(R.id.activity_miuidetail).setOnClickListener(new GuideCloseListener(this));
		try{
			titleView.setText(R.string.open_service);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			View rootView = findViewById(R.id.root_layout);
			// A layout may have no root_layout, so the lookup is null-checked.
			if (rootView != null)
				rootView.setFitsSystemWindows(true);
		}
	}
	
}
