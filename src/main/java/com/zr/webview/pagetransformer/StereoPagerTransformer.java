/*
 * Gives a ViewPager a cube-like 3D turn by rotating each page about a vertical axis. A page at or
 * left of centre hinges on its right edge, and a page right of centre hinges on its left edge.
 * Pages more than one position away are parked at 90 degrees, edge-on. The static interpolator
 * turns swipe progress into an angle that stays small for most of the swipe and then climbs
 * steeply to 90.
 */
package com.zr.webview.pagetransformer;

import android.animation.TimeInterpolator;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 3D旋转PageTransformer
 */
public class StereoPagerTransformer implements ViewPager.PageTransformer {

    private final float pageWidth;
    private static final float MAX_ROTATE_Y = 90f;
    /**
     * Maps progress 0..1 to degrees. Below 0.7 it is linear with slope 0.343*90, so 0.5 gives
     * about 15.4. From 0.7 up it is input^4*90, so 1 gives 90. The pieces meet at 0.7, where both
     * give about 21.6, because 0.7^3*0.7 equals 0.7^4.
     */
    private static final TimeInterpolator sInterpolator = new TimeInterpolator() {
        public float getInterpolation(float input) {
            if (input < 0.7) {
                return (float) Math.pow(.7, 3) * input * MAX_ROTATE_Y;
            } else {
                return (float) Math.pow(input, 4) * MAX_ROTATE_Y;
            }
        }
    };

    /**
     * pageWidth becomes the pivot X for pages at or left of centre, so it has to match the page's
     * real width for the hinge to sit on the right edge.
     */
    public StereoPagerTransformer(float pageWidth) {
        this.pageWidth = pageWidth;
    }

    @Override
    public void transformPage(View page, float position) {
        // Pivot and rotation properties only exist from API 11, so on older versions pages are
        // left untransformed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            page.setPivotY(page.getHeight() / 2);

            if (position < -1) { // [-infinity,-1)
                // This page is way off-screen to the left.
                page.setPivotX(0);
                page.setRotationY(MAX_ROTATE_Y);

            } else if (position <= 0) { // [-1,0]
                // 将要显示的View 的枢轴点设置为自身宽度（也就是右侧），并旋转90度后刚好不可见，向右滑动过程中逐渐旋转显示
                page.setPivotX(pageWidth);
                // Negated so the page turns the opposite way from the right-hand page. For
                // example, position -0.5 gives about -15.4 degrees, and -1 gives -90, which is
                // edge-on.
                page.setRotationY(-sInterpolator
                        .getInterpolation(-position));

            } else if (position <= 1) { // (0,1]
                // 将要隐藏的View的枢轴点左移，并逐渐旋转90度后消失，消失后完全无法看到
                page.setPivotX(0);
                // Mirror of the left case: position 0.5 gives about +15.4 degrees and position 1
                // gives +90.
                page.setRotationY(sInterpolator.getInterpolation(position));
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                page.setPivotX(0);
                page.setRotationY(MAX_ROTATE_Y);
            }
        }
    }
}
