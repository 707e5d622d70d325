package com.evsara.snsutils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import casinogamestudios.slotsvegas.R;
import casinogamestudios.slotsvegas.SlotsVegas;

import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.SnsLoadingActivity;
import com.evsara.stubs.RemoteDataServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app as its launcher does and drives its dialogs. */
public final class TestSupport {

	/** Forgets the helpers' single instances, as a new start of the app would. */
	public static void restartApp() throws Exception {
		Class<?>[] owners = { SNSGameHelper.class, SNSConfigManager.class, SNSBindMailHelper.class,
				SNSServerHelper.class, SNSStatsHelper.class, AdHelperApplovin.class };
		String[] names = { "gHelper", "gManager", "_me", "gHelper", "gHelper", "gHelper" };
		for (int i = 0; i < owners.length; i++) {
			Field field = owners[i].getDeclaredField(names[i]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	public static SnsLoadingActivity startLoadingScreen() {
		return Robolectric.buildActivity(SnsLoadingActivity.class).setup().get();
	}

	/** Launches the loading screen, then the game scene from the intent it started. */
	public static SlotsVegas launchGame() {
		SnsLoadingActivity loading = startLoadingScreen();
		return Robolectric.buildActivity(SlotsVegas.class, shadowOf(loading).getNextStartedActivity()).setup().get();
	}

	public static RemoteDataServer startServer() throws IOException {
		String root = RuntimeEnvironment.getApplication().getString(R.string.kRemoteDataServerRoot);
		return new RemoteDataServer(Uri.parse(root).getPort());
	}

	/** Runs the main looper until the condition holds; replies from the network arrive there. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	public static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
	}

	public static String dialogMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	public static void press(int whichButton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(whichButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The game's public call bindEmail, then the entry typed into its dialog and OK. */
	public static void bindEmail(String email, String password) {
		SNSBindMailHelper.getHelper().bindEmail();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.emailEdit)).setText(email);
		((EditText) dialog.findViewById(R.id.passwordEdit)).setText(password);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	public static String readFile(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
