/* Stand-in for Audience Network, an ad service that is not to be had here: it does nothing. */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * This does nothing in this stub, while the real SDK starts its setup here.
     */
    public static void initialize(Context context) {
    }
}
