// Stand-in for the Google Mobile Ads AdView: the ad service is not rebuilt here, so this
// plain, empty view takes the screen's ad request and serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // No ad service: nothing is served.
    }
}
