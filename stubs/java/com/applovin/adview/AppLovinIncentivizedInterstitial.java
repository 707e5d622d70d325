// Stand-in for AppLovin's rewarded video: preload makes a video ready, show uses it up and reports the
// reward given through setReward, or a failed validation when none was given.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;

import java.util.Map;

public class AppLovinIncentivizedInterstitial {

	private static Map<String, String> reward = null;
	private boolean ready = false;

	public static void setReward(Map<String, String> response) {
		reward = response;
	}

	public static AppLovinIncentivizedInterstitial create(Context context) {
		return new AppLovinIncentivizedInterstitial();
	}

	public boolean isAdReadyToDisplay() {
		return ready;
	}

	public void preload(AppLovinAdLoadListener listener) {
		ready = true;
		listener.adReceived(new AppLovinAd());
	}

	public void show(Activity activity, AppLovinAdRewardListener listener) {
		ready = false;
		if (reward == null) {
			listener.validationRequestFailed(new AppLovinAd(), -1);
		} else {
			listener.userRewardVerified(new AppLovinAd(), reward);
		}
	}
}
