package com.ixvalio.antecipadosdk.UI;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transition for the tutorial pager: pages leaving the centre shrink and fade out.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();

        // Pages fully off screen, on either side, are only hidden.
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }

        // position runs from -1 (one page to the left) through 0 (centre) to 1 (one page to the
        // right); the page is smallest and faintest at either end.
        float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float verticalMargin = pageHeight * (1 - scaleFactor) / 2;
        float horizontalMargin = pageWidth * (1 - scaleFactor) / 2;

        // Pulls the shrunk page back towards the centre, so the gap between pages stays small.
        if (position < 0) {
            page.setTranslationX(horizontalMargin - verticalMargin / 2);
        } else {
            page.setTranslationX(-horizontalMargin + verticalMargin / 2);
        }

        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);
        page.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
