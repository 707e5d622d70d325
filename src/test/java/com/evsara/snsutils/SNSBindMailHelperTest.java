/*
 * Exercises the email binding flow of SNSBindMailHelper against RemoteDataServer, on the port
 * named in kRemoteDataServerRoot. It covers creating an account and detecting it again, local
 * checks and server errors shown as dialogs, the one-time bind tip, and uploading and loading the
 * save. Each step types into the bind dialog through TestSupport.bindEmail. Outcomes are read from
 * the latest alert dialog's title or message, or from preference flags such as kForceLoadAWS and
 * kLastUpdateAWS. Server replies arrive on the main looper, so waitFor is used wherever the server
 * takes part.
 */
package com.evsara.snsutils;

import static com.evsara.snsutils.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import casinogamestudios.slotsvegas.R;
import casinogamestudios.slotsvegas.SlotsVegas;

import com.evsara.apphelper.SNSGameHelper;
import com.evsara.stubs.RemoteDataServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SNSBindMailHelperTest {

	/**
	 * Set to null when a test stops it early, so tearDown skips it.
	 */
	private RemoteDataServer server;
	private SlotsVegas game;

	@Before
	public void setUp() throws Exception {
		restartApp();
		server = startServer();
		game = launchGame();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void bindNewAccountThenSwitchToIt() throws Exception {
		SNSBindMailHelper helper = SNSBindMailHelper.getHelper();
		assertFalse(helper.isLoggedIn());
		bindEmail("player@example.com", "pass1234");
		// This title marks a new account created and bound.
		waitFor(() -> "Save Your Password".equals(dialogTitle()));
		assertTrue(helper.isLoggedIn());
		assertEquals("player@example.com", helper.getBindedEmail());
		press(AlertDialog.BUTTON_POSITIVE);
		// Confirming the password dialog opens a share chooser.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(game).getNextStartedActivity().getAction());

		bindEmail("player@example.com", "pass1234");
		// Binding the same credentials again finds the existing account; confirming it sets
		// kForceLoadAWS and asks for a reload.
		waitFor(() -> "Account Detected".equals(dialogTitle()));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, SNSConfigManager.getConfigManager().getNSDefaultInt("kForceLoadAWS"));
		assertEquals("Reload Game Required", dialogTitle());
	}

	@Test
	public void badEntriesShowTheirErrors() throws Exception {
		// The address check is static and needs no dialog or server.
		assertTrue(SNSBindMailHelper.isValidEmail("first.last@example.com"));
		assertFalse(SNSBindMailHelper.isValidEmail("first.last@example"));

		bindEmail("player@example.com", "pass1234");
		waitFor(() -> "Save Your Password".equals(dialogTitle()));
		bindEmail("player@example.com", "wrong99");
		// A known address with the wrong password is refused by the server.
		waitFor(() -> "Invalid email or password".equals(dialogTitle()));

		bindEmail("bad@mail", "pass1234");
		// Rejected locally before any request, so the message is already set without waiting.
		assertEquals("Invalid email address, please try again.", dialogMessage());
		bindEmail("other@example.com", "abc");
		// Three characters fail and four pass, as the later bind with "abcd" shows.
		assertEquals("Please enter a password longer than 4 characters and try again.", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Registration/Log In", dialogTitle());
		// Nothing was sent for the short password, so the account is still new.
		bindEmail("other@example.com", "abcd");
		waitFor(() -> "Save Your Password".equals(dialogTitle()));

		// With nothing listening on the port, the request fails and the network error message is
		// shown.
		server.stop();
		server = null;
		bindEmail("third@example.com", "pass1234");
		waitFor(() -> "Network connection failed, please try again later.".equals(dialogMessage()));
	}

	@Test
	public void bindEmailTipShowsOnceAndOpensPrompt() {
		SNSBindMailHelper helper = SNSBindMailHelper.getHelper();
		assertFalse(helper.isBindEmailTipShowed());
		helper.showBindEmailTip();
		assertTrue(helper.isBindEmailTipShowed());
		assertEquals("Notice", dialogTitle());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Registration/Log In", dialogTitle());
	}

	@Test
	public void uploadAndLoadSave() throws Exception {
		SNSBindMailHelper helper = SNSBindMailHelper.getHelper();
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		SNSGameHelper gameHelper = SNSGameHelper.getHelper();
		bindEmail("saver@example.com", "pass1234");
		waitFor(() -> "Save Your Password".equals(dialogTitle()));

		gameHelper.addGameResource(3, 5);
		// Captured after the change and before the upload, so it is what the server should hold.
		String uploaded = gameHelper.exportToString();
		helper.updateDataLazy();
		waitFor(() -> mgr.getNSDefaultInt("kLastUpdateAWS") != 0);
		// Changed after the upload so the local data differs from the server copy; the load must
		// bring back the uploaded version.
		gameHelper.addGameResource(1, 7);
		// Within 12 hours the lazy form does not upload again, so the load below can start.
		helper.updateDataLazy();
		helper.getRemoteData();
		waitFor(() -> "Reload Game Required".equals(dialogTitle()));
		// The loaded save replaces save.dat.
		assertEquals(uploaded, readFile(new File(game.getFilesDir(), "save.dat")));

		// Less exp than the server's save: that save must be loaded first.
		gameHelper.addGameResource(3, -5);
		// The server holds more exp than this save, so instead of uploading, the flag for a forced
		// load is set.
		helper.updateData();
		waitFor(() -> mgr.getNSDefaultInt("kForceLoadAWS") == 1);

		// A success reply that holds no entities loads nothing and ends the forced load.
		server.stop();
		server = null;
		// The stub takes the same port the app posts to.
		int port = Uri.parse(game.getString(R.string.kRemoteDataServerRoot)).getPort();
		HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		bare.createContext("/", exchange -> {
			// A success code with no entities.
			byte[] reply = "{\"ret\":0}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		bare.start();
		try {
			helper.getRemoteData();
			waitFor(() -> mgr.getNSDefaultInt("kForceLoadAWS") == 0);
		} finally {
			bare.stop(0);
		}
	}
}
