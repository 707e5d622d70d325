/*
 * Wraps the AppLovin SDK for one activity. init must run first, because the other methods check
 * the initSession flag or use the fields it fills. It stores the activity, creates the
 * interstitial dialog and rewarded video object, and starts a video preload. Interstitials are
 * fetched through loadCallback and shown on the UI thread, while a verified video reward reaches
 * the game thread as resource type 1. When a usable config key is present, landing, product, cart
 * and checkout send retargeting events as HTTP GET requests. A background task sends them and
 * appends advertising-ID details.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AdHelperApplovin extends SNSPluginBase {
	
	public static final String TAG = "AppLovinRetargeting";
	
	private static AdHelperApplovin gHelper = null;
	/**
	 * Set once by init; volatile so a write on one thread is seen by others.
	 */
	private volatile boolean initSession = false;
	
	private Activity  activityContext ;
	private AppLovinSdk 				sdk;
	private AppLovinInterstitialAdDialog interstitialAdDialog;
	private AppLovinIncentivizedInterstitial myIncentInter;
	
	/**
	 * Lazily creates the shared instance on first call; later calls return the same one.
	 */
	public static AdHelperApplovin getHelper(){
		if(gHelper == null){
			gHelper = new AdHelperApplovin();
		}
		
		return gHelper;
	}
	
	public void init(Activity activity){
		// Repeated calls are ignored, so the first activity passed stays the one used for UI work
		// and reward display.
		if(!initSession){
			this.activityContext = activity;
			sdk = AppLovinSdk.getInstance(activity);
			sdk.initializeSdk();
			interstitialAdDialog = AppLovinInterstitialAd.create(sdk, activity);
			myIncentInter = AppLovinIncentivizedInterstitial.create(activityContext);
			//Retarget
			sdkKey = SNSConfigManager.getConfigManager().getSystemInfoValue("kApplovinSDKKey");
			// Retargeting is switched on only for a key longer than three characters; a null or
			// short key leaves every event method a no-op.
			if (sdkKey != null && sdkKey.length() > 3)
				useRetargeting = true;
			// The flag must be set before preLoadVideoAd, which returns at once while it is still
			// false.
			initSession = true;
			preLoadVideoAd();
		}
	}
	
	/**
	 * Used by showOfferWall: each loaded interstitial is shown as soon as it arrives.
	 */
	AppLovinAdLoadListener loadCallback  = new AppLovinAdLoadListener()
	{
		@Override
		public void adReceived(final AppLovinAd ad)
		{
			Log.d("AdLoadListener", "Received ad");
			scheduleAdDisplay( ad );
		}
	    
		@Override
		public void failedToReceiveAd(final int errorCode)
		{
			// Codes from 200 to 499 are logged as a mere absence of ads, anything else as an
			// error.
			if ( errorCode >= 200 && errorCode < 500 )
			{
				Log.w("AdLoadListener", "No ad returned, ignore");
			}
			else
			{
				Log.e("AdLoadListener", "Failed to receive ad with error code " + errorCode );
			}
		}
	};
	
	private void scheduleAdDisplay(final AppLovinAd ad)
	{
		// Rendering is posted to the activity's UI thread, whatever thread delivers the load
		// callback.
		activityContext.runOnUiThread(new Runnable()
		{
			public void run()
			{
				interstitialAdDialog.showAndRender( ad );
			}
		});
	}
	
	public boolean haveVideoAd(){
		if(!initSession || myIncentInter == null ){
			return false;
		}
		else{
			return myIncentInter.isAdReadyToDisplay();
		}
	}
	
	public void preLoadVideoAd(){
		if(!initSession || myIncentInter == null ){
			return;
		}
		// The listeners only log; readiness is checked later through isAdReadyToDisplay.
		myIncentInter.preload(new AppLovinAdLoadListener() {
			
			@Override
			public void adReceived(AppLovinAd ad) {
				Log.d("AdLoadListener", "video ad Received.");
			}
			
			@Override
			public void failedToReceiveAd(int errCode) {
				Log.d("AdLoadListener", "video ad Received faile.");
			}
		});
	}
    
	public void showOfferWall(){
		// No-op before init; the ad is shown later by loadCallback, not here.
		if(initSession)
			sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, loadCallback);
	}
	
	
	public void showVideoAd(){
		// When no video is ready, nothing is shown and a new preload starts, so a later call may
		// succeed.
		if(myIncentInter.isAdReadyToDisplay()){
			myIncentInter.show(this.activityContext,
					new AppLovinAdRewardListener() {
    	    	 
			        	@Override
			        	public void userOverQuota(AppLovinAd ad, Map response) {
			        	}
	 
			        	@Override
			        	public void userRewardVerified(AppLovinAd ad, Map response) {
				            // AppLovin servers validated the reward. Refresh user balance from response.
				            String currency = (String) response.get("currency");
				            String amountGiven = (String) response.get("amount");
				            // The amount arrives as a string, for example "25", which becomes 25.0
				            // here and 25 when cast; a fraction such as "2.5" is truncated to 2.
				            final float amount = Float.parseFloat(amountGiven);
				            final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
	            			// The reward hops to the UI thread and from there to the Cocos2d-x GL
	            			// thread, so the game resource changes on the game's own thread.
	            			activityContext.runOnUiThread(new Runnable()
	            		    {
	            		        public void run(){
	                		        Cocos2dxHelper.getCocos2dxHelperListener().runOnGLThread(new Runnable() 
	                		        {
	                		            @Override
	                		            public void run()
	                		            {
	                		            	mgr.addGameResource(1, (int)amount);
	                		            }
	                		        });
	            			    }
	            		    });
			        	}
	 
			     		@Override
			    		public void userDeclinedToViewAd(AppLovinAd ad) {
			    		}
	 
			    		@Override
			    		public void userRewardRejected(AppLovinAd ad, Map response) {
			            // Adjust the state of the item given to the user to reflect fradulent activity.
			    		}
	 
			    		@Override
			    		public void validationRequestFailed(AppLovinAd ad, int responseCode) {
			        // AppLovin servers did not respond or returned an error. Do nothing.
			    		}
	  				}
			);
		}
		else{
			preLoadVideoAd();
		}
	}
    
	
	
	
    //AppLovin Retargeting
	private static String sdkKey = null;
	/**
	 * sdkKey above is static because the static sharedParameters reads it; both it and this flag
	 * are set by init.
	 */
	private boolean useRetargeting = false;
	public void landing(Context context) {
		if(useRetargeting) {
			// Construct the URL
			final String parameter = "?event=landing" + sharedParameters(context);
			// Every event builds a GET query on the same pixel endpoint; the background task adds
			// the advertising ID and tracking flag before sending.
			final String postbackUrl = "http://rt.applovin.com/2.0/pix" + parameter;
			// Fire a task to notify AppLovin of the postback.
			new AppLovinPostbackTask(context).execute(postbackUrl);
		}
	}
	
	/**
		 * Register a post-install event with AppLovin retargeting.
		 * Sub-event is a particular post-install event, e.g. 500_points_earned
		 */
	public void product(Context context, String subEvent) {	
		if(useRetargeting) {
			// subEvent goes into the query as given, so "500_points_earned" yields
			// event=postinstall&sub_event=500_points_earned.
			final String parameter = "?event=postinstall&sub_event=" + subEvent + sharedParameters(context);
			final String postbackUrl = "http://rt.applovin.com/2.0/pix" + parameter;
			new AppLovinPostbackTask(context).execute(postbackUrl);
		}
	}
	
	/**
	  * Register a cart event with AppLovin retargeting. Call when the user adds an item to cart in-app.
	*/
	public void cart(Context context) {
		if(useRetargeting) {
			final String parameter = "?event=cart" + sharedParameters(context);
			final String postbackUrl = "http://rt.applovin.com/2.0/pix" + parameter;
			new AppLovinPostbackTask(context).execute(postbackUrl);
		}
	}
	
	/**
	  * Register a checkout event with AppLovin retargeting. Call when the user completes a purchase in-app.
	  */
	public void checkout(Context context, String revenue) {
		if(useRetargeting) {
			// revenue goes in as given, so "4.99" yields revenue=4.99 followed by the shared
			// parameters.
			final String parameter = "?event=checkout&revenue=" + revenue + sharedParameters(context);
			final String postbackUrl = "http://rt.applovin.com/2.0/pix" + parameter;
			new AppLovinPostbackTask(context).execute(postbackUrl);
		}
	}
	private static String sharedParameters(Context context) {
		// Only brand and model pass through URL encoding; sdkKey and the package name are added as
		// they are.
		return "&platform=android&sdkKey=" + sdkKey + "&package_name=" + collectPackageName(context) + "&brand=" + encodeParameter(getDeviceBrand()) + "&model=" + encodeParameter(getDeviceModel()) + "&device_type=" + (isTablet(context) ? "tablet" : "phone");
	}
		
	private static String encodeParameter(final String param){
		// Falls back to an empty string if the encoding is rejected, so the parameter is sent
		// blank rather than failing the event.
		String parameter = "";
		try {
			parameter = URLEncoder.encode(param, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return parameter;
	}
	
    private static String getDeviceBrand() {
        return Build.MANUFACTURER;
    }

    private static String getDeviceModel() {
        return Build.MODEL;
    }
	
	private static String collectPackageName(Context context) {
		return context.getPackageName();
	}
	
	static boolean isTablet(Context context) {
		// Keeps only the screen-size bits of screenLayout; large and extra-large sizes count as
		// tablets, smaller ones as phones.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Raw AsyncTask whose first parameter is the full event URL; the network work runs on a
	 * background thread.
	 */
	private static class AppLovinPostbackTask extends AsyncTask
	{
		private final Context context;
		    
		private AppLovinPostbackTask(final Context context)
		{
		  this.context = context;
		}
		    
		@Override
		protected Object doInBackground(final Object[] params) {
			// Any failure, such as a bad URL or network error, is logged and swallowed, and the
			// result is always true.
			try {
				final String postbackUrl = (String) params[0];
				sendHttpRequest(postbackUrl);
			}
			catch (final Exception ex) {
				Log.e(TAG, "Failed to notify AppLovin retargeting: ", ex);
			}
			return true;
		}
			
		/**
		  * Returns information for the Google Advertising ID, if available.
		  */
		private AdvertisingIdClient.Info collectGoogleAdvertisingInfo(Context context) {
			try {
				// This lookup blocks and may not run on the main thread, so it is reached only
				// from doInBackground.
				return AdvertisingIdClient.getAdvertisingIdInfo(context);
			}
			catch (final GooglePlayServicesNotAvailableException e) {
				Log.w(TAG, "Unable to collect Google Advertising ID; please link Google Play Services.");
			}
			catch (final Exception ex) {
				Log.w(TAG, "Unable to collect Google Advertising ID.", ex);
			}
			// null tells sendHttpRequest that no ID is available; the request then goes out with
			// an empty gaid.
			return null;
		}

		/**
		  * Attempt to make an HTTP request.
  		  */
		private void sendHttpRequest(final String urlString) throws IOException {
			// if google play is available, then add google advertising id info to the request
			AdvertisingIdClient.Info advertisingInfo = collectGoogleAdvertisingInfo(context);
			String gaid = "";
			boolean dnt = false;
			if (advertisingInfo != null) {
				gaid = advertisingInfo.getId();
				dnt = advertisingInfo.isLimitAdTrackingEnabled();
			}
				
			// With limited ad tracking on, no request is made at all, so every URL actually sent
			// carries dnt=false.
			if (dnt) {
				return;		// If "Do not Track" is set, break from sending request
			}
			
			// Without an advertising ID the URL simply ends in "&gaid=&dnt=false".
			final String full_url = urlString + "&gaid="+gaid+"&dnt="+dnt;
			final URL url = new URL(full_url);
			Log.d(TAG, "Sending postback to " + url);
				
			final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			// 300000 ms gives five minutes each for connecting and for reading.
			urlConnection.setConnectTimeout(300000);
			urlConnection.setReadTimeout(300000);
			urlConnection.setUseCaches(false);
			urlConnection.setDefaultUseCaches(false);
				
			// Reading the status code is what sends the GET and waits for the reply.
			final int status = urlConnection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK){
				Log.e(TAG, "Failed to notify AppLovin retargeting: " + status + " - please check your SDK key, product IDs and event type.");
			}
			else {
				Log.d(TAG, "Notified AppLovin successfully: " + urlString);
			}
			urlConnection.disconnect();
		}
	}
}
