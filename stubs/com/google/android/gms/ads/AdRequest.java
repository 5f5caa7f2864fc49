// Stand-in for Google Mobile Ads' AdRequest: an empty request, as no ad is served; written for One
// Touch from its callers, not the library's code.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
