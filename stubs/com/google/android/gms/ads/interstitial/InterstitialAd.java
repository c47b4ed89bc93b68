// Stand-in for the ad SDK, which is not rebuilt here: no ad ever loads.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    /** Every load fails: the caller hears onAdFailedToLoad and never gets an ad to show. */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // Calls back at once inside load, whereas the SDK answers later, asynchronously.
        callback.onAdFailedToLoad(new LoadAdError("No ad: the ad service is a stand-in here"));
    }

    public abstract void show(Activity activity);

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
}
