/*
 * Plain stand-in for the Google Mobile Ads SDK, which is not served: a view that layouts can hold,
 * showing a plain grey "Ad" placeholder. Loading an ad does nothing and touches no network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
    }

    public void loadAd(AdRequest request) {
    }
}
