/*
 * Keeps game stats as a JSON object. The object is loaded from gamestats.json in the app's files
 * directory when the singleton is created, and written back only by saveStats. logStartTime
 * records the current time in seconds under a name. importFromDictionary replaces the whole
 * object, and exportToDictionary hands out the live object itself.
 */
package com.evsara.snsutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

public class SNSStatsHelper {

	private static SNSStatsHelper gHelper = null;

	private JSONObject stats = new JSONObject();

	public static SNSStatsHelper getHelper(){
		if(gHelper == null){
			gHelper = new SNSStatsHelper();
		}
		return gHelper;
	}

	/**
	 * Runs once, on the first getHelper call, and needs SNSConfigManager's context already set to
	 * find the files directory.
	 */
	private SNSStatsHelper(){
		File file = getStatsFile();
		if(file.exists()){
			try {
				// An unreadable or malformed file is logged, and stats stays the empty object from
				// the field initializer.
				stats = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			} catch (Exception e) {
				SNSConfigManager.getConfigManager().logException(e);
			}
		}
	}

	public String getGameStatsFile(){
		return "gamestats.json";
	}

	private File getStatsFile(){
		return new File(SNSConfigManager.getConfigManager().getDocumentRootPath(), getGameStatsFile());
	}

	public JSONObject exportToDictionary(){
		return stats;
	}

	public void importFromDictionary(JSONObject dictionary){
		stats = dictionary;
	}

	public void logStartTime(String name){
		try {
			stats.put(name, SNSConfigManager.getConfigManager().getCurrentTime());
		} catch (JSONException e) {
			SNSConfigManager.getConfigManager().logException(e);
		}
	}

	/**
	 * Each save overwrites the whole file with the current object; a failure is logged and not
	 * rethrown.
	 */
	public void saveStats(){
		try {
			OutputStream os = new FileOutputStream(getStatsFile());
			SNSFileUtil.writeTextToOutputStream(os, stats.toString());
			os.close();
		} catch (Exception e) {
			SNSConfigManager.getConfigManager().logException(e);
		}
	}
}
