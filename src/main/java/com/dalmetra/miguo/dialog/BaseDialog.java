/*
 * Base for the app's dialogs: builds a full-window FrameLayout holding a tinted background view
 * and a content LinearLayout, fills the content from the subclass's createContentView, and
 * animates both views on show and dismiss. The whole layout is built inside the constructor, so a
 * subclass's createContentView runs before that subclass's own constructor body and field
 * initializers. show and dismiss are gated by canShow. dismiss only plays the shrink animation;
 * the real Dialog dismissal, the reset of canShow and the onDismissed hook follow when that
 * animation ends. Subclasses therefore act on button taps in onDismissed rather than in their
 * click handlers.
 */
package com.dalmetra.miguo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalmetra.miguo.R;

/**
 * 所有Dialog都需要继承于此类，以实现相同的动画效果；
 */

public class BaseDialog extends Dialog {
    /**
     * Set before setUpWindow in every constructor, so createRootLayout and createContentView can
     * use it.
     */
    protected Context context;
    private View backgroundView;
    private LinearLayout contentLayout;
    private boolean transparentBackground;
    // -1: MATCH_PARENT, -2: WRAP_CONTENT
    private int gravity = Gravity.BOTTOM, contentWidth = -1, contentHeight = -2;

    private final int orientation = 1, reserved = 0;
    /**
     * True while the dialog is hidden; cleared by show and set again only when the dismiss
     * animation finishes.
     */
    private boolean canShow = true;
    /**
     * Package-visible so BackgroundClickListener can read it on each background tap.
     */
    boolean cancelOnTouchOutside = true;

    /**
     * animationStyle picks the grow/shrink pair: any value other than GROW_FROM_BOTTOM uses the
     * middle animations, and the default of 0 uses the bottom ones.
     */
    public static final int GROW_FROM_BOTTOM = 0, GROW_FROM_MIDDLE = 1;
    private int animationStyle = 0;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setUpWindow();
    }

    public BaseDialog(Context context, int theme, int gravity, int contentWidth, int contentHeight, int animationStyle) {
        super(context, theme);
        this.context = context;
        // These fields must be set before setUpWindow, because createRootLayout reads them to size
        // and place the content.
        this.gravity = gravity;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.animationStyle = animationStyle;
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setUpWindow();
    }

    public BaseDialog(Context context, int theme, boolean transparentBackground) {
        super(context, theme);
        this.context = context;
        // Only this constructor lets the transparent choice reach createRootLayout, where the
        // color is picked once as the background view is built.
        this.transparentBackground = transparentBackground;
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setUpWindow();
    }

    public void setTransparentBackground(boolean transparent) {
        this.transparentBackground = transparent;
    }

    public void setContentGravity(int gravity) {
        this.gravity = gravity;
        ((FrameLayout.LayoutParams) contentLayout.getLayoutParams()).gravity = gravity;
        contentLayout.requestLayout();
    }

    private void setUpWindow() {

        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // context must be an Activity here; the soft keyboard of the focused view is hidden before
        // the dialog covers it.
        if (imm.isActive()) {
            final View focus = ((Activity) context).getCurrentFocus();
            if (focus != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }

        View root = createRootLayout();
        this.getWindow().setContentView(root);


        //设置状态栏透明
        if (Build.VERSION.SDK_INT >= 21) {
            Window localWindow = getWindow();
            localWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            localWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);//设置系统UI元素的可见性
            localWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            localWindow.setStatusBarColor(context.getResources().getColor(R.color.transparent));
            View rootLayout = findViewById(R.id.root_layout);
            if (rootLayout != null)
                rootLayout.setFitsSystemWindows(true);
        }
    }

    private View createRootLayout() {
        FrameLayout rootLayout = new FrameLayout(context);
        FrameLayout.LayoutParams rootLayoutPara = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        rootLayoutPara.gravity = Gravity.BOTTOM;
        rootLayout.setLayoutParams(rootLayoutPara);
        rootLayout.setId(R.id.root_layout);
        backgroundView = new View(context);
        // The background fills the window and closes the dialog on tap when cancelOnTouchOutside
        // allows it.
        backgroundView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        if (transparentBackground) {
            backgroundView.setBackgroundResource(R.color.transparent);
        } else {
            backgroundView.setBackgroundResource(R.color.translucent);
        }
        backgroundView.setVisibility(View.INVISIBLE);

        backgroundView.setOnClickListener(new BackgroundClickListener(this));

        contentLayout = new LinearLayout(context);
        FrameLayout.LayoutParams contentPara = new FrameLayout.LayoutParams(contentWidth, contentHeight);
        contentPara.gravity = gravity;
        contentLayout.setLayoutParams(contentPara);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Setting a click listener makes the content clickable, so taps on it are consumed instead
        // of reaching the background view beneath and dismissing the dialog.
        contentLayout.setOnClickListener(null);
        // Both views start hidden and become visible only in show.
        contentLayout.setVisibility(View.INVISIBLE);
        // Subclass hook; a null result leaves the content area empty.
        View contentView = createContentView();
        if (contentView != null) {
            contentLayout.addView(contentView);
        }

        // The content is added last so it is drawn above the background and receives touches
        // first.
        rootLayout.addView(backgroundView);
        rootLayout.addView(contentLayout);
        return rootLayout;
    }

    protected View createContentView() {
        return null;
    }

    @Override
    public void show() {
        // Ignores a second show while the dialog is already showing.
        if (canShow) {
            super.show();
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.overflow_menu_fade_in);
            backgroundView.startAnimation(animation);
            if (animationStyle == GROW_FROM_BOTTOM) {
                contentLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.grow_from_bottom));
            } else {
                contentLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.grow_from_middle));
            }
            contentLayout.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.VISIBLE);
            canShow = false;
        }
    }

    @Override
    public void dismiss() {
        // Acts only while the dialog is shown; canShow stays false until the animation ends, so
        // the window stays up during the shrink.
        if (!canShow) {
            Animation animation;
            if (animationStyle == GROW_FROM_BOTTOM) {
                animation = AnimationUtils.loadAnimation(context,
                        R.anim.shrink_from_bottom);
            } else {
                animation = AnimationUtils.loadAnimation(context,
                        R.anim.shrink_from_middle);
            }
            // The listener is attached to the content animation only, so the end of that animation
            // drives the real dismissal.
            animation.setAnimationListener(new DismissAnimationListener());
            contentLayout.startAnimation(animation);

            Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.overflow_menu_fade_out);
            backgroundView.startAnimation(fadeOut);

            // Hidden now so the views do not reappear at full size once the animations finish.
            contentLayout.setVisibility(View.INVISIBLE);
            backgroundView.setVisibility(View.INVISIBLE);
        }
    }

    private class DismissAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Calls Dialog.dismiss directly; calling the overridden dismiss here would only start
            // another animation.
            BaseDialog.super.dismiss();
            canShow = true;
            // Runs after the window is gone and canShow is reset, so a subclass may show the
            // dialog again from here.
            onDismissed();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Hook for subclasses, called once per completed dismiss animation.
     */
    protected void onDismissed() {
    }

    /**
     * Returns this for chaining.
     */
    public BaseDialog setCancelOnTouchOutside(boolean cancel) {
        this.cancelOnTouchOutside = cancel;
        return this;
    }
}
