// Stand-in for the AppLovin ad service: with no ad network here, every request is answered with an ad.
package com.applovin.sdk;

public class AppLovinAdService {

	public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
		listener.adReceived(new AppLovinAd());
	}
}
