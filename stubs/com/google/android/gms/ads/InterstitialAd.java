// Stand-in for Google Mobile Ads' InterstitialAd: an ad service that serves no ad, so it never
// loads and show() does nothing; written for One Touch from its callers, not the library's code.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) { }
    public void setAdUnitId(String id) { }
    public void loadAd(AdRequest request) { }
    /**
     * The listener is dropped, so no callback ever fires here.
     */
    public void setAdListener(AdListener listener) { }
    public boolean isLoaded() { return false; }
    public void show() { }
}
