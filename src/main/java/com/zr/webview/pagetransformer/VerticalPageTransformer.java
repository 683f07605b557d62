/*
 * Turns a ViewPager's horizontal paging into vertical sliding. Each page's translation cancels the
 * pager's horizontal offset and moves the page vertically by the same fraction of its height.
 * Pages more than one position away are made fully transparent. On API levels below 11 nothing is
 * changed.
 */
package com.zr.webview.pagetransformer;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class VerticalPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        if (Build.VERSION.SDK_INT >= 11) {
            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 1) {
                view.setAlpha(1);
                // Shifting by -position*width undoes the pager's own horizontal placement, so
                // every visible page stays in the same column.
                view.setTranslationX(view.getWidth() * -position);
                float yPosition = position * view.getHeight();
                // A page at position 1 sits one full height above, and a page at -1 sits one full
                // height below, so pages slide up and down instead of sideways.
                view.setTranslationY(-yPosition);
            } else {
                view.setAlpha(0);
            }
        }
    }
}
