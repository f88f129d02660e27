// Stand-in for Google Mobile Ads' AdListener: onAdClosed() is called when an ad closes, which never happens.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
