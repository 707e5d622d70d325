/*
 * Checks AdHelperApplovin against the AppLovin classes in the test build. A finished rewarded
 * video must credit its reward through the game helper, and the offer wall must show one
 * interstitial. product must send a retargeting postback whose query carries the event, SDK key,
 * package name and an empty advertising ID. Each test restarts the singletons and launches the
 * game first, so the helpers are set up by the scene's onCreate.
 */
package com.evsara.snsutils;

import static com.evsara.snsutils.TestSupport.*;
import static org.junit.Assert.*;

import android.os.Looper;

import casinogamestudios.slotsvegas.SlotsVegas;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.evsara.apphelper.SNSGameHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdHelperApplovinTest {

	private SlotsVegas game;

	@Before
	public void setUp() throws Exception {
		restartApp();
		game = launchGame();
	}

	@Test
	public void rewardedVideoAddsGoldInGame() {
		Map<String, String> reward = new HashMap<String, String>();
		reward.put("currency", "gold");
		reward.put("amount", "25");
		// The reward the video reports when watched: 25 of gold.
		AppLovinIncentivizedInterstitial.setReward(reward);
		AdHelperApplovin ads = AdHelperApplovin.getHelper();
		// Resource type 1 is the one the gold reward must raise.
		int gold = SNSGameHelper.getHelper().getGameResource(1);
		assertTrue(ads.haveVideoAd());

		ads.showVideoAd();
		// The reward is credited by work posted to the main looper, so that work is run before the
		// check.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(gold + 25, SNSGameHelper.getHelper().getGameResource(1));
		// The video is used up once shown.
		assertFalse(ads.haveVideoAd());
	}

	@Test
	public void offerWallShowsInterstitial() {
		AdHelperApplovin.getHelper().showOfferWall();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowLog.getLogsForTag(AppLovinInterstitialAdDialog.TAG).size());
	}

	@Test
	public void productSendsRetargetingPostback() throws Exception {
		String sdkKey = SNSConfigManager.getConfigManager().getSystemInfoValue("kApplovinSDKKey");
		// Port 0 picks any free port; the socket listens only on loopback, with a backlog of one.
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// After ten seconds accept fails, so the test ends instead of hanging when no request
			// comes.
			listener.setSoTimeout(10000);
			// With the HTTP proxy pointed at the listener, the postback arrives here, and its
			// first line holds the full URL with the query.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(listener.getLocalPort()));
			AdHelperApplovin.getHelper().product(game, "500_points_earned");
			try (Socket socket = listener.accept()) {
				String request = new BufferedReader(new InputStreamReader(socket.getInputStream(),
						StandardCharsets.UTF_8)).readLine();
				assertTrue(request, request.contains("?event=postinstall&sub_event=500_points_earned&"));
				assertTrue(request, request.contains("&sdkKey=" + sdkKey + "&"));
				assertTrue(request, request.contains("&package_name=casinogamestudios.slotsvegas&"));
				assertTrue(request, request.contains("&gaid=&dnt=false"));
				// A minimal valid reply so the client can finish the request.
				socket.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
			}
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
