// Stand-in for Google Mobile Ads' AdListener: the callbacks the app overrides, all empty by
// default; written for One Touch from its callers, not the library's code.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() { }
    public void onAdOpened() { }
    public void onAdLeftApplication() { }
    public void onAdFailedToLoad(int errorCode) { }
    public void onAdClosed() { }
}
