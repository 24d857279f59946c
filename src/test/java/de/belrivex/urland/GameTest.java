package de.belrivex.urland;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.server.GameServer;
import de.belrivex.urland.view.CityViewActivity;

/**
 * Runs the program in its host: the game server stand-in on a free port, AndroidLauncher under
 * Robolectric, and the activities it starts built as Android would start them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected GameServer server;
	protected AndroidLauncher launcher;

	@Before
	public void startServer() throws Exception {
		server = GameServer.start();
		// the host's media player plays the bundled music files as silent tracks
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	/** Launches AndroidLauncher as the system does on a tap of the app icon. */
	protected AndroidLauncher launch() {
		launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		return launcher;
	}

	/** First run: launch, the splash screen's startUp(), choose the first world and a race; returns the city view. */
	protected CityViewActivity start() {
		launch();
		launcher.startUp();
		return enterCity();
	}

	/** Follows the start sequence from startUp() on to the city view, choosing world and race where asked. */
	protected CityViewActivity enterCity() {
		Activity world = awaitActivity(de.belrivex.urland.view.StartupActivity.class, 1);
		// ...
		return null;
	}

	/** Waits for the next activity that the program starts and builds it; null when none comes. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T awaitActivity(Class<T> type, int seconds) {
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, seconds, false);
		if (next[0] == null)
			return null;
		if (!next[0].getComponent().getClassName().equals(type.getName()))
			fail("started " + next[0].getComponent().getClassName() + " instead of " + type.getName());
		return (T) Robolectric.buildActivity(type, next[0]).setup().get();
	}

	protected Dialog awaitDialog(Class<? extends Dialog> type) {
		Dialog[] d = new Dialog[1];
		idleUntil(() -> type.isInstance(d[0] = ShadowDialog.getLatestDialog()) && d[0].isShowing(), 10, true);
		return d[0];
	}

	/** Runs the main looper (the UI thread) until the condition holds, while the network threads work. */
	protected static boolean idleUntil(BooleanSupplier condition, int seconds, boolean mustHold) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				if (mustHold)
					fail("timed out");
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return true;
	}
}
