/*
 * Entrance animations for a banner view. playEntrance handles only ANIMATION_SLIDE: it picks, at
 * random, a slide from the right or from the left, lasting 2000 ms with a decelerating curve.
 * Other types do nothing.
 */
package com.meldenor.appchooser;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ViewAnimator {

	// Animation type
	// 动画类型
	public static final int ANIMATION_SLIDE			 = -2; // 显示滑屏
	
	/**
	 * Offsets and pivots come from the view's layout params, so the view must have them set. A 720
	 * px wide view gives a pivot x of 360 and slide offsets of plus or minus 720.
	 */
	private static Map buildAnimations(final View view) {
		float px = view.getLayoutParams().width / 2.0f;
		float py = view.getLayoutParams().height / 2.0f;
		Map stateTransitions = new HashMap();
		stateTransitions.put("1", new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, px, py));
		stateTransitions.put("5",new AlphaAnimation(0.0f,1.0f)); // 渐显
		// Starts one view width to the right and moves to its resting place.
		stateTransitions.put("6",new TranslateAnimation(view.getLayoutParams().width, 0, 0, 0)); // 平移从右到左
		// Starts one view width to the left and moves to its resting place.
		stateTransitions.put("7",new TranslateAnimation(-view.getLayoutParams().width, 0, 0, 0)); // 平移从左到右
		return stateTransitions;
	}

	protected void playEntrance(final int animationType,final View view) {
		if (animationType == ViewAnimator.ANIMATION_SLIDE) {
			Map allTransitions = buildAnimations(view);
			List transitions = new ArrayList();
			transitions.add(allTransitions.get("6"));
			transitions.add(allTransitions.get("7"));
			Random random = new Random();
			if (transitions.size() == 0) return;
			// Both slides are equally likely, since nextInt(2) returns 0 or 1.
			Animation nextTransition = (Animation) transitions.get(random.nextInt(transitions.size()));
			nextTransition.setDuration(2000);
			nextTransition.setInterpolator(new DecelerateInterpolator());
			view.startAnimation(nextTransition);
		}
	}
}
