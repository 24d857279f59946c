package de.belrivex.urland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import android.widget.ListView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommunicationHandler;
import de.belrivex.urland.server.GameServer;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.StartupActivity;
import de.belrivex.urland.view.dialogs.SelectRaceDialog;
import de.belrivex.urland.view.dialogs.SelectServerDialog;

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
		// downloads still queued would fail against a stopped server and be queued again
		if (launcher != null)
			settle();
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

	/**
	 * A start with a saved account, as after an earlier run: the seed's player "tester" on world 1
	 * (two cities, heroes, items, alliance leader); returns the city view on the first city.
	 */
	protected CityViewActivity startAsTester() {
		launch();
		launcher.setServerId(1);
		launcher.setUsername("tester");
		launcher.setPassword("secret");
		launcher.saveSettings();
		launcher.startUp();
		return enterCity();
	}

	/** Follows the start sequence from startUp() on to the city view, choosing world and race where asked. */
	protected CityViewActivity enterCity() {
		Intent next = awaitStarted();
		if (next.getComponent().getClassName().equals(StartupActivity.class.getName())) {
			StartupActivity sa = Robolectric.buildActivity(StartupActivity.class, next).setup().get();
			ListView worlds = awaitDialog(SelectServerDialog.class).findViewById(R.id.serverlist);
			idleUntil(() -> worlds.getAdapter().getCount() > 0, 10, true);
			shadowOf(worlds).performItemClick(0);
			idleUntil(sa::isFinishing, 10, true);
			shadowOf(launcher).receiveResult(next, shadowOf(sa).getResultCode(), null);
			next = awaitStarted();
		}
		assertEquals(CityViewActivity.class.getName(), next.getComponent().getClassName());
		CityViewActivity city = Robolectric.buildActivity(CityViewActivity.class, next).setup().get();
		if (launcher.getPlayerData() == null || launcher.getPlayerData().getRaceId() < 1) {
			ListView races = awaitDialog(SelectRaceDialog.class).findViewById(R.id.racelist);
			shadowOf(races).performItemClick(0);
		}
		idleUntil(() -> launcher.getCurrentCity() != null && launcher.getPlayerData().getRaceId() > 0, 30, true);
		// no libGDX thread runs here: what CityViewScreen does once it runs is joined as the
		// screen and showCurrentCity's GL runnable do it, the screen's callback and the first ping
		launcher.onInitialized();
		city.immediatePing();
		settle();
		return city;
	}

	/** The next activity that the program starts, waiting for the network where needed. */
	protected Intent awaitStarted() {
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 30, true);
		return next[0];
	}

	/** Builds the activity of the next started intent, which must be of the given type. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Class<T> type) {
		Intent next = awaitStarted();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	@SuppressWarnings("unchecked")
	protected <T extends Dialog> T awaitDialog(Class<T> type) {
		Dialog[] d = new Dialog[1];
		idleUntil(() -> type.isInstance(d[0] = ShadowDialog.getLatestDialog()) && d[0].isShowing(), 10, true);
		return (T) d[0];
	}

	/** Runs the UI thread until no request is running and nothing is left to do on the UI thread. */
	protected static void settle() {
		int[] quiet = {0};
		idleUntil(() -> {
			quiet[0] = CommunicationHandler.get().isIdle() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0;
			return quiet[0] > 10;
		}, 60, true);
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
