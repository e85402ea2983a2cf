/* Stand-in for Google Mobile Ads, an ad service that is not to be had here: no ad is ever served. */
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * This carries no size in this stub, unlike the library's BANNER, which is 320 by 50 dp.
     */
    public static final AdSize BANNER = new AdSize();
}
