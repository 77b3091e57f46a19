/*
 * Builds rounded-rectangle drawables of one solid colour, rounding only the top or only the bottom
 * corners.
 */
package com.meldenor.appchooser;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

/*
 * 选择框标题与底部的圆角背景
 */
class ShapeFactory {

	// 上方圆角
	static Drawable titleBackground(float radius, String color) {
		// Radii are x,y pairs for top-left, top-right, bottom-right and bottom-left, so the first
		// four values round the top.
		return create(new float[] { radius, radius, radius, radius, 0, 0, 0, 0 }, color);
	}

	// 下方圆角
	static Drawable footerBackground(float radius, String color) {
		return create(new float[] { 0, 0, 0, 0, radius, radius, radius, radius }, color);
	}

	private static Drawable create(float[] radii, String color) {
		ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(radii, null, null));
		sd.getPaint().setColor(Color.parseColor(color));
		return sd;
	}
}
