// Stand-in for AppLovin's interstitial dialog: there is no ad to render here, so showing one is logged.
package com.applovin.adview;

import android.util.Log;

import com.applovin.sdk.AppLovinAd;

public class AppLovinInterstitialAdDialog {

	public static final String TAG = "AppLovinInterstitial";

	public void showAndRender(AppLovinAd ad) {
		Log.i(TAG, "Showing interstitial ad");
	}
}
