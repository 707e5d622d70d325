package com.evsara.snsutils;

import android.app.Activity;

import com.evsara.apphelper.SnsLoadingActivity;

public class SNSServerHelper {

	private static SNSServerHelper gHelper = null;

	private Activity loadingActivity;
	private boolean isGameStarted = false;

	public static SNSServerHelper getHelper(){
		if(gHelper == null){
			gHelper = new SNSServerHelper();
		}
		return gHelper;
	}

	/**
	 * Starts the load. When kForceLoadAWS is 1 and an email is bound, the remote save is loaded
	 * first and SNSBindMailHelper calls loadFinished when that ends.
	 */
	public void initSession(Activity activity){
		loadingActivity = activity;
		SNSBindMailHelper bindHelper = SNSBindMailHelper.getHelper();
		if(SNSConfigManager.getConfigManager().getNSDefaultInt("kForceLoadAWS") == 1 && bindHelper.isLoggedIn()){
			bindHelper.getRemoteData();
		}
		else{
			loadFinished();
		}
	}

	public boolean getIsGameStarted(){
		return isGameStarted;
	}

	/**
	 * Only the first call opens the game scene.
	 */
	public void loadFinished(){
		if(isGameStarted){
			return;
		}
		isGameStarted = true;
		loadingActivity.runOnUiThread(new Runnable() {
			public void run() {
				((SnsLoadingActivity) loadingActivity).startGameScene();
			}
		});
	}
}
