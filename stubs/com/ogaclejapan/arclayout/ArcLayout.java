// Stand-in for the ArcLayout library: places its children evenly on a circle around its centre;
// written for One Touch from its callers, not the library's code.
package com.ogaclejapan.arclayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Children are measured as in a FrameLayout. Child i is centred on a circle around the layout's
 * centre at angle -90 + i * 360 / n degrees (the first at the top, the rest clockwise). The radius
 * is 96dp, or less when the layout is too small for it.
 */
public class ArcLayout extends FrameLayout {
    private static final int RADIUS_DP = 96;

    public ArcLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        int width = right - left;
        int height = bottom - top;
        int maxChild = 0;
        for (int i = 0; i < count; i++) {
            maxChild = Math.max(maxChild, Math.max(getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight()));
        }
        // No arc or radius attribute is read here, unlike the library's ArcLayout; the radius is a
        // fixed 96dp, capped to fit.
        float radius = Math.min(RADIUS_DP * getResources().getDisplayMetrics().density,
                Math.max(0, (Math.min(width, height) - maxChild) / 2f));
        for (int i = 0; i < count; i++) {
            double angle = Math.toRadians(-90 + i * 360.0 / count);
            int w = getChildAt(i).getMeasuredWidth();
            int h = getChildAt(i).getMeasuredHeight();
            int x = Math.round(width / 2f + (float) (radius * Math.cos(angle)) - w / 2f);
            int y = Math.round(height / 2f + (float) (radius * Math.sin(angle)) - h / 2f);
            getChildAt(i).layout(x, y, x + w, y + h);
        }
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(int width, int height) { super(width, height); }
    }
}
