// Stand-in for the AppLovin SDK (an ad service that is not here): only what AdHelperApplovin calls.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

	private static AppLovinSdk instance = null;
	private final AppLovinAdService adService = new AppLovinAdService();

	public static AppLovinSdk getInstance(Context context) {
		if (instance == null) {
			instance = new AppLovinSdk();
		}
		return instance;
	}

	public void initializeSdk() {
	}

	public AppLovinAdService getAdService() {
		return adService;
	}
}
