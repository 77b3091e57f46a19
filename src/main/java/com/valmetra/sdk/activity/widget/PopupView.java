package com.valmetra.sdk.activity.widget;

import android.widget.PopupWindow;

/**
 * Stand-in: pop-up of the task wall (only held as a field type).
 */
public class PopupView extends PopupWindow {

}
