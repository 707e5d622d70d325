// Stand-in for Google Play services' advertising ID client. Play services are not on this machine, so
// it answers as on a device without them.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class AdvertisingIdClient {

	public static Info getAdvertisingIdInfo(Context context) throws GooglePlayServicesNotAvailableException {
		throw new GooglePlayServicesNotAvailableException(1);
	}

	public static class Info {

		private final String id;
		private final boolean limitAdTrackingEnabled;

		public Info(String id, boolean limitAdTrackingEnabled) {
			this.id = id;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}
}
