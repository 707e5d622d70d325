/*
 * Holds the app-wide state the SNS helpers share: the current activity, the game data listener,
 * and a JSON config object cached from private shared preferences. Once setContext has run, it
 * gives access to string resources, preference values, files in the app's files directory and
 * UI-thread alert dialogs. It also parses the length-prefixed save format sent by the server. It
 * makes and checks the MD5 hex suffix that marks an unaltered save.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class SNSConfigManager {

	public static final String TAG = "SNSConfigManager";

	public static int PLATFORM_CURRENT = 0;
	public static final boolean DEBUG_MODE = false;

	private static final String PREFERENCES_NAME = "SNSConfig";
	private static final String CONFIG_INFO = "kSNSConfigInfo";
	private static final String CONFIG_USER_ID = "userID";
	private static final String CONFIG_SESSION_KEY = "sessionKey";
	// An MD5 in hex is appended to the game's save.
	private static final int SAVE_HASH_LENGTH = 32;
	// Dialog buttons for one to three entries, the last entry taking the positive button.
	private static final int[] DIALOG_BUTTONS = { DialogInterface.BUTTON_POSITIVE,
			DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };

	private static SNSConfigManager gManager = null;

	private Activity context;
	private SNSGameDataListener gameDataListener;
	private JSONObject configInfo;

	/**
	 * Created on the first call; every helper reaches the same context, listener and cached config
	 * through this one instance.
	 */
	public static SNSConfigManager getConfigManager(){
		if(gManager == null){
			gManager = new SNSConfigManager();
		}
		return gManager;
	}

	public void setContext(Activity activity){
		context = activity;
	}

	public Activity getContext(){
		return context;
	}

	public void setGameDataListener(SNSGameDataListener listener){
		gameDataListener = listener;
	}

	public SNSGameDataListener getGameDataListener(){
		return gameDataListener;
	}

	public String getPackageID(){
		return context.getPackageName();
	}

	/**
	 * The app's setting of that name (a string resource), or null.
	 */
	public String getSystemInfoValue(String key){
		return getLocalizedString(key, null);
	}

	public String getLocalizedString(String key, String fallback){
		// getIdentifier returns 0 when the package has no string resource of that name, which
		// selects the fallback.
		int resID = context.getResources().getIdentifier(key, "string", getPackageID());
		return resID == 0 ? fallback : context.getString(resID);
	}

	private SharedPreferences getPreferences(){
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public void setNSDefaultValue(String key, String value){
		// commit writes synchronously, so the value is stored when this returns.
		getPreferences().edit().putString(key, value).commit();
	}

	public String getNSDefaultValue(String key){
		return getPreferences().getString(key, null);
	}

	public void setNSDefaultInt(String key, int value){
		getPreferences().edit().putInt(key, value).commit();
	}

	public int getNSDefaultInt(String key){
		// A key that was never set reads as 0.
		return getPreferences().getInt(key, 0);
	}

	/**
	 * Seconds since 1970.
	 */
	public long getCurrentTime(){
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Loaded once from preferences and then kept in memory; stored text that is not valid JSON
	 * gives an empty object instead of an error.
	 */
	private JSONObject getConfigInfo(){
		if(configInfo == null){
			try {
				configInfo = new JSONObject(getPreferences().getString(CONFIG_INFO, "{}"));
			} catch (JSONException e) {
				configInfo = new JSONObject();
			}
		}
		return configInfo;
	}

	public String getCurrentUserID(){
		return getConfigInfo().optString(CONFIG_USER_ID, null);
	}

	/**
	 * Changes only the cached object; nothing is stored until saveConfigInfo runs.
	 */
	public void setCurrentUserID(String userID){
		try {
			getConfigInfo().put(CONFIG_USER_ID, userID);
		} catch (JSONException e) {
			logException(e);
		}
	}

	public void saveConfigInfo(){
		getPreferences().edit().putString(CONFIG_INFO, getConfigInfo().toString()).commit();
	}

	public void clearSessionKey(){
		getConfigInfo().remove(CONFIG_SESSION_KEY);
		saveConfigInfo();
	}

	public String getDeviceInfo(){
		return Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}

	public void addGameResource(int resourceType, int amount){
		gameDataListener.addGameResource(resourceType, amount);
	}

	/**
	 * Reads "|name|length|value" repeated, the length counted in chars, into name to value.
	 */
	public JSONObject parseSaveDataFromServer(String text){
		JSONObject ret = new JSONObject();
		try {
			int pos = 0;
			// Each pass reads one entry. For "|A|3|xyz|B|1|q", the name ends at the second pipe
			// and "3" ends at the third. The next three chars "xyz" are the value, so pos moves to
			// the following pipe and B then maps to "q". Values are taken by length, so they may
			// contain pipes. The loop stops at the end of the text or at any char that is not a
			// pipe, and a missing pipe ends it. A bad or too long length throws; the exception is
			// logged and the entries read so far are kept.
			while(pos < text.length() && text.charAt(pos) == '|'){
				int nameEnd = text.indexOf('|', pos + 1);
				int lengthEnd = text.indexOf('|', nameEnd + 1);
				if(nameEnd < 0 || lengthEnd < 0){
					break;
				}
				int valueEnd = lengthEnd + 1 + Integer.parseInt(text.substring(nameEnd + 1, lengthEnd));
				ret.put(text.substring(pos + 1, nameEnd), text.substring(lengthEnd + 1, valueEnd));
				pos = valueEnd;
			}
		} catch (Exception e) {
			logException(e);
		}
		return ret;
	}

	public String getSaveDataHash(String data){
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
			// BigInteger drops leading zero bytes, so %032x pads the hex back to exactly 32 digits
			// to match SAVE_HASH_LENGTH.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			logException(e);
			return "";
		}
	}

	/**
	 * True only when the save ends with the hash of the content before it.
	 */
	public boolean verifySaveDataWithHash(String save){
		// A save of 32 chars or fewer has no content before its hash and is rejected.
		if(save == null || save.length() <= SAVE_HASH_LENGTH){
			return false;
		}
		// For a 40-char save, split is 8: the first 8 chars are hashed and compared with the last
		// 32.
		int split = save.length() - SAVE_HASH_LENGTH;
		return getSaveDataHash(save.substring(0, split)).equals(save.substring(split));
	}

	public void logErrorInfo(String msg){
		Log.e(TAG, msg);
	}

	public void logException(Exception e){
		Log.e(TAG, "Exception", e);
	}

	public String getDocumentRootPath(){
		return context.getFilesDir().getAbsolutePath();
	}

	public boolean isUserFileExists(String fileName){
		return new File(getDocumentRootPath(), fileName).exists();
	}

	public void removeUserFileAtPath(String path){
		new File(path).delete();
	}

	/**
	 * One button for each entry (one to three); each calls listener.onButtonClick with its index.
	 */
	public void showAlertDialog(final String title, final String message, final String[] buttons,
			final SNSDialogListener listener){
		// Dialogs must be built on the UI thread, so callers may call this from any thread.
		context.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
						.setMessage(message).setCancelable(false).create();
				for(int i = 0; i < buttons.length; i++){
					final int index = i;
					// Buttons are taken from the end of DIALOG_BUTTONS backwards. With two
					// entries, index 0 gets the negative button and index 1 the positive. With
					// three, index 0 gets neutral, 1 negative and 2 positive.
					dialog.setButton(DIALOG_BUTTONS[buttons.length - 1 - i], buttons[i],
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int which) {
									listener.onButtonClick(index);
								}
							});
				}
				dialog.show();
			}
		});
	}
}
