/*
 * Plays a one-shot translate animation that starts a view one full width or height off to a side
 * and ends at its laid-out position. Every public method only picks the side and the duration,
 * then calls slide. None of them reads the Context argument.
 */
package com.zr.webview.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides a view in from one side over its own size; the 3 and 4 variants are slower (1 s, 2 s),
 * like the slide_to_*3 / slide_to_*4 animations that move the previous picture out.
 */
public class SlideAnimationUtil {

    /**
     * Left and right slides take 500 ms, the 3 variants 1000 ms and the 4 variants 2000 ms; top
     * and bottom slides take 300 ms.
     */
    public static void slideInFromLeft(Context context, View view) {
        slide(view, -1f, 0f, 500);
    }

    public static void slideInFromLeft3(Context context, View view) {
        slide(view, -1f, 0f, 1000);
    }

    public static void slideInFromLeft4(Context context, View view) {
        slide(view, -1f, 0f, 2000);
    }

    public static void slideInFromRight(Context context, View view) {
        slide(view, 1f, 0f, 500);
    }

    public static void slideInFromRight3(Context context, View view) {
        slide(view, 1f, 0f, 1000);
    }

    public static void slideInFromRight4(Context context, View view) {
        slide(view, 1f, 0f, 2000);
    }

    public static void slideInFromTop(Context context, View view) {
        slide(view, 0f, -1f, 300);
    }

    public static void slideInFromBottom(Context context, View view) {
        slide(view, 0f, 1f, 300);
    }

    /**
     * fromX and fromY are fractions of the view's own size, so -1 starts one width (or height) to
     * the left (or above) and 1 starts one to the right (or below). Only the drawing moves, not
     * the layout position, so clicks during the slide still hit the final place.
     */
    private static void slide(View view, float fromX, float fromY, long duration) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }
}
