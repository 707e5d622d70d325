/*
 * Supplies the game's platform helper as one lazily created shared instance. The constructor sets
 * up empty extra-info and remote-machine JSON objects and sets the static
 * SNSConfigManager.PLATFORM_CURRENT to 0. Most game callbacks here are native methods whose bodies
 * come from loaded native code. Config lookups ask the base class first and fall back to fixed
 * strings.
 */
package com.evsara.apphelper;

import com.evsara.apphelperbase.SNSGameHelperBase;
import com.evsara.snsutils.SNSConfigManager;

import org.json.JSONObject;

public final class SNSGameHelper extends SNSGameHelperBase{

	private static SNSGameHelper gHelper = null;
	/**
	 * Creates the instance on the first call and returns that same one on every later call.
	 */
	public static SNSGameHelper getHelper(){
		if(gHelper == null){
			gHelper = new SNSGameHelper();
		}
		return gHelper;
	}
	
	public SNSGameHelper(){
		extraInfo = new JSONObject();
		m_remoteMachines = new JSONObject();
		// PLATFORM_CURRENT is static, so this affects every reader; with the value set here, field
		// 2 of getGameConfigParam answers "4" rather than "34".
		SNSConfigManager.PLATFORM_CURRENT = 0;
	}
	
	//callback for report iap purchase.
	@Override
	public native void purchaseSucceedNative(String productID);
	@Override
	public native void setIapCollectNumberNative(String productID);
	@Override
	public native void setIapPercentNative(String productID, float percent);
	@Override
	public native void setGoldsAmount();
	
	//callback for mission complete
	@Override
	public native void severToSetMissionByTag(int missionTag,int taskType);
	
	//callback for resume to foreground
	@Override
	public native void onResumeFromBackgroundNative();
	
	//callback for app exit, we need to destroy timer.
	@Override
	public native void onDestroyNative();
	
	//callback for loading and initiating the resource data 
	@Override
	public native boolean setGameData(String valueString);
	@Override
	public native String getGameData();
	
	//game pause
	@Override
	public native void pauseGame(boolean needPause);

	//modify the basic game resource bundle
	@Override
	public native int addGameResourceNative(int resourceType, int amount);
	@Override
	public native int getGameResourceNative(int resourceType);
	
	@Override
	public String getGoogleLicenseKey() {
		// Each entry is XORed with 100 and then with 126 and cast to a char, in order, to build
		// the returned string.
		int[] publicKey = {74,86,91,89,95,82,85,86,94,95,72};
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<publicKey.length;i++){
			int c1 = publicKey[i]^100;
			int c = c1 ^ 126;
			char dir_c = (char)c;
		    sb.append(dir_c);
		}
		return sb.toString();
	}


	@Override
	public String getGameConfigParam(int field) {
		// The fixed values below apply only when the base class returns null; fields other than 1,
		// 2, 3, 5 and 7 stay null.
		String ret  = super.getGameConfigParam(field);
		if(ret == null){
			
			if(field == 1){
				ret = "YOUR_GOOGLE_PLAY_APP_ID";
			}
			else if(field == 2){	
				ret =  (SNSConfigManager.PLATFORM_CURRENT == 1 ? "34" : "4");
			}
			else if(field == 3){
				ret =  "topslotsvegas";//Slots Vegas
			}
			else if(field == 5){
				ret =  "slotsvegas";
			}
			
			else if(field == 7){
				ret =  "SlotsVegas";
			}
			else {
				ret = null;
			}
		}
		
		return ret;
	}
	
	

}
