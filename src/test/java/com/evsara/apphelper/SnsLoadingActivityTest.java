/*
 * Drives SnsLoadingActivity under Robolectric. A launch must open the SlotsVegas scene and finish
 * itself, and a first back key press must end the process. With kForceLoadAWS set, a remote save
 * uploaded earlier must be restored to save.dat before the scene starts. Every test begins from
 * restartApp so the helper singletons start fresh. Network replies are reached through waitFor,
 * which loops the main looper.
 */
package com.evsara.apphelper;

import static com.evsara.snsutils.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import casinogamestudios.slotsvegas.SlotsVegas;

import com.evsara.snsutils.SNSBindMailHelper;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.stubs.RemoteDataServer;

import java.io.File;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SnsLoadingActivityTest {

	@Before
	public void setUp() throws Exception {
		restartApp();
	}

	@Test
	public void launchOpensGameSceneAndCloses() {
		SnsLoadingActivity loading = startLoadingScreen();
		assertTrue(loading.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertNotEquals(0, loading.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Creating the options menu must report true.
		assertTrue(loading.onCreateOptionsMenu(new RoboMenu(loading)));

		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(SlotsVegas.class.getName(), next.getComponent().getClassName());
		// The fromActivity extra tells the scene it came from the loading screen.
		assertEquals("logo", next.getStringExtra("fromActivity"));
		assertTrue(loading.isFinishing());
	}

	@Test
	public void backKeyEndsAppOnFirstPressOnly() {
		SnsLoadingActivity loading = startLoadingScreen();
		KeyEvent press = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// changeTimeRepeat with repeat count 1 makes this the repeat of a held key, which must not
		// end the app.
		loading.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent.changeTimeRepeat(press, 0, 1));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		SecurityManager previous = System.getSecurityManager();
		// The exit is intercepted: checkExit throws with the status so the test can catch it
		// instead of the JVM stopping. checkPermission allows everything else, including putting
		// back the previous manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			loading.onKeyDown(KeyEvent.KEYCODE_BACK, press);
			fail("the app did not exit");
		} catch (SecurityException expected) {
			// The exit status must be 0.
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		// Robolectric must also have recorded the process kill.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void forcedLoadRestoresRemoteSaveBeforeGameOpens() throws Exception {
		RemoteDataServer server = startServer();
		String uploaded;
		try {
			launchGame();
			bindEmail("restore@example.com", "secret1");
			// This dialog appears once the bind succeeded, so the account exists on the server.
			waitFor(() -> "Save Your Password".equals(dialogTitle()));
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			mgr.setCurrentUserID("user-1");
			SNSBindMailHelper.getHelper().updateData();
			// kLastUpdateAWS becomes non-zero once the upload's reply has been handled.
			waitFor(() -> mgr.getNSDefaultInt("kLastUpdateAWS") != 0);
			// Taken after the upload with no game data changed since, so it equals the uploaded
			// save.
			uploaded = SNSGameHelper.getHelper().exportToString();
			mgr.setNSDefaultInt("kForceLoadAWS", 1);

			// A fresh start drops the singletons but keeps the stored preferences and files.
			restartApp();
			SnsLoadingActivity loading = startLoadingScreen();
			waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
			assertEquals(uploaded, readFile(new File(loading.getFilesDir(), "save.dat")));
			assertTrue(new File(loading.getFilesDir(), "gamestats.json").exists());
			assertEquals("user-1", SNSConfigManager.getConfigManager().getCurrentUserID());
			// The forced load clears the flag once it has restored the save.
			assertEquals(0, SNSConfigManager.getConfigManager().getNSDefaultInt("kForceLoadAWS"));
			// Set again so the start below also tries the remote load, this time with the server
			// stopped.
			SNSConfigManager.getConfigManager().setNSDefaultInt("kForceLoadAWS", 1);
		} finally {
			server.stop();
		}

		// With the server unreachable, the game still opens.
		restartApp();
		SnsLoadingActivity loading = startLoadingScreen();
		waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
	}
}
