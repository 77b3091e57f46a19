package com.valmetra.sdk.activity.widget;

import android.widget.PopupWindow;

/**
 * Pop-up of the task wall (only held as a field type).
 */
public class PopupView extends PopupWindow {

}
