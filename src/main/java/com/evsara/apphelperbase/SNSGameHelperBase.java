/*
 * Connects the SNS helpers to the game's native side. initSession gives the activity to the shared
 * SNSConfigManager and registers this object as its game data listener. After that, the listener
 * calls the helpers make (resource reads and changes, notifications, save export) go to native or
 * abstract methods that a concrete subclass supplies. exportToString returns the game data with an
 * MD5 hex appended, which is the form SNSConfigManager.verifySaveDataWithHash checks.
 */
package com.evsara.apphelperbase;

import android.app.Activity;

import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSGameDataListener;

import org.json.JSONObject;

/**
 * The game data listener of the app; the natives belong to the game.
 */
public abstract class SNSGameHelperBase implements SNSGameDataListener {

	protected JSONObject extraInfo;
	protected JSONObject m_remoteMachines;

	public abstract void purchaseSucceedNative(String productID);
	public abstract void setIapCollectNumberNative(String productID);
	public abstract void setIapPercentNative(String productID, float percent);
	public abstract void setGoldsAmount();
	public abstract void severToSetMissionByTag(int missionTag, int taskType);
	public abstract void onResumeFromBackgroundNative();
	public abstract void onDestroyNative();
	public abstract boolean setGameData(String valueString);
	public abstract String getGameData();
	public abstract void pauseGame(boolean needPause);
	public abstract int addGameResourceNative(int resourceType, int amount);
	public abstract int getGameResourceNative(int resourceType);
	public abstract String getGoogleLicenseKey();

	private native void postNotificationNative(String notificationName);

	/**
	 * The base answers null for every field; a subclass overrides this to return its own
	 * configuration values.
	 */
	public String getGameConfigParam(int field) {
		return null;
	}

	public void initSession(Activity activity) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// Both must be set before other helpers use the manager. Preferences, resources and files
		// are reached through this activity, and resource and notification calls go through the
		// listener.
		mgr.setContext(activity);
		mgr.setGameDataListener(this);
	}

	/**
	 * The game's data with its hash appended, or null when the game has no data.
	 */
	@Override
	public String exportToString() {
		String data = getGameData();
		if (data == null) {
			return null;
		}
		// No separator is used: for data "abc" the result is "abc" followed by 32 hex digits, and
		// the check later splits off exactly the last 32 characters.
		return data + SNSConfigManager.getConfigManager().getSaveDataHash(data);
	}

	@Override
	public int getGameResource(int resourceType) {
		return getGameResourceNative(resourceType);
	}

	@Override
	public void addGameResource(int resourceType, int amount) {
		addGameResourceNative(resourceType, amount);
	}

	@Override
	public void postNotificationTo2dx(String notificationName) {
		postNotificationNative(notificationName);
	}
}
