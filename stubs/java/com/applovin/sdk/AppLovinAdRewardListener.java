// Stand-in for AppLovin's rewarded video callback.
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {

	void userOverQuota(AppLovinAd ad, Map response);

	void userRewardVerified(AppLovinAd ad, Map response);

	void userDeclinedToViewAd(AppLovinAd ad);

	void userRewardRejected(AppLovinAd ad, Map response);

	void validationRequestFailed(AppLovinAd ad, int responseCode);
}
