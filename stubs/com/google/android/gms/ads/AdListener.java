// Stand-in for the ad library's AdListener: no ad network here (see README). Only the member the
// app calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
