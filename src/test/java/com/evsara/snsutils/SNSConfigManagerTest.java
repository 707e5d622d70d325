/*
 * Checks SNSConfigManager's save helpers and the game's configuration values after a fresh launch.
 * The server format must parse back into its named parts, and an exported save must verify only
 * while unchanged. getGameConfigParam and the licence key must return the resource values set for
 * this build.
 */
package com.evsara.snsutils;

import static com.evsara.snsutils.TestSupport.*;
import static org.junit.Assert.*;

import com.evsara.apphelper.SNSGameHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SNSConfigManagerTest {

	@Before
	public void setUp() throws Exception {
		restartApp();
		launchGame();
	}

	@Test
	public void parseReadsBackUploadFormat() {
		String info = "{\"UID\":\"7\"}";
		String save = "1|2|3";
		String stats = "{}";
		// The lengths here are 11, 5 and 2. The save holds pipes, which the parser must take by
		// length, not as separators.
		String text = String.format("|SNSUserInfo|%d|%s|SAVEDATA|%d|%s|stat2|%d|%s",
				info.length(), info, save.length(), save, stats.length(), stats);
		JSONObject parsed = SNSConfigManager.getConfigManager().parseSaveDataFromServer(text);
		assertEquals(info, parsed.optString("SNSUserInfo"));
		assertEquals(save, parsed.optString("SAVEDATA"));
		assertEquals(stats, parsed.optString("stat2"));
	}

	@Test
	public void exportedSaveVerifiesOnlyUnaltered() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String save = SNSGameHelper.getHelper().exportToString();
		assertTrue(mgr.verifySaveDataWithHash(save));
		// The first char is replaced by a different digit, so the content no longer matches the
		// appended hash.
		String altered = (save.charAt(0) == '9' ? '8' : '9') + save.substring(1);
		assertFalse(mgr.verifySaveDataWithHash(altered));
	}

	@Test
	public void gameConfigAndLicenceKey() {
		SNSGameHelper helper = SNSGameHelper.getHelper();
		assertEquals("YOUR_GOOGLE_PLAY_APP_ID", helper.getGameConfigParam(1));
		assertEquals("4", helper.getGameConfigParam(2));
		assertEquals("topslotsvegas", helper.getGameConfigParam(3));
		assertEquals("slotsvegas", helper.getGameConfigParam(5));
		assertEquals("SlotsVegas", helper.getGameConfigParam(7));
		// Field 4 has no value.
		assertNull(helper.getGameConfigParam(4));
		// Only the key's length is checked.
		assertEquals(11, helper.getGoogleLicenseKey().length());
	}
}
