/*
 * Cubic ease-in-out: 4t³ up to the midpoint, then mirrored, e.g. 0.25 maps to 0.0625 and 0.5 to
 * 0.5.
 */
package com.zr.webview.view;

import android.animation.TimeInterpolator;

public class EaseInOutCubicInterpolator implements TimeInterpolator {

	@Override
	public float getInterpolation(float input) {
		float n = input * 2F;
		if (n < 1F) {
			return 0.5F * n * n * n;
		}
		n -= 2F;
		return 0.5F * (n * n * n + 2F);
	}

}
