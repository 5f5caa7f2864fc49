// Stand-in for Google Mobile Ads' AdView: an ad service that serves no ad, so the view stays
// empty; written for One Touch from its callers, not the library's code.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    /**
     * Ignores the adSize and adUnitId attributes, which the library reads.
     */
    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Serves no ad: nothing is loaded or shown. */
    public void loadAd(AdRequest request) { }
}
