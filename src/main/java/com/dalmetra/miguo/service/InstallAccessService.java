package com.dalmetra.miguo.service;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

/**
 * The accessibility service
 * the auto tasks need. While DLTaskService runs it presses the package installer's buttons, so
 * the offers install without the user. MakeMoneyActivity asks isAccessibilityEnabled before it
 * starts the tasks.
 */
public class InstallAccessService extends AccessibilityService {

	/** Installer buttons pressed in turn, as the installer shows them. */
	private static final String[] BUTTON_TEXTS = {"下一步", "安装", "完成"};

	/**
	 * True when the user has switched this service on in the system's accessibility settings.
	 */
	public static boolean isAccessibilityEnabled(Context context) {
		String services = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		if (TextUtils.isEmpty(services)) {
			return false;
		}
		ComponentName self = new ComponentName(context, InstallAccessService.class);
		for (String service : services.split(":")) {
			if (self.equals(ComponentName.unflattenFromString(service))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (!DLTaskService.isRunning) {
			return;
		}
		AccessibilityNodeInfo root = getRootInActiveWindow();
		if (root == null) {
			return;
		}
		for (String text : BUTTON_TEXTS) {
			List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(text);
			if (nodes != null) {
				for (AccessibilityNodeInfo node : nodes) {
					if (node.isClickable() && node.isEnabled()) {
						node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
					}
				}
			}
		}
	}

	@Override
	public void onInterrupt() {
	}
}
