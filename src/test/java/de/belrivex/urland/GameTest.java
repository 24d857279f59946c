package de.belrivex.urland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
		return startAs("tester", "secret");
	}

	/** A start with another saved account of the seed on world 1. */
	protected CityViewActivity startAs(String user, String password) {
		launch();
		launcher.setServerId(1);
		launcher.setUsername(user);
		launcher.setPassword(password);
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

	/** Runs the steps while the client's requests reach no server, as on a device that is offline. */
	protected static void offline(Runnable steps) {
		String url = System.getProperty(GameServer.URL_PROPERTY);
		System.setProperty(GameServer.URL_PROPERTY, "http://127.0.0.1:1/");
		try {
			steps.run();
		} finally {
			System.setProperty(GameServer.URL_PROPERTY, url);
		}
	}

	/** Runs the steps with a session key that the server does not know, as after the session has expired. */
	protected void withExpiredSession(Runnable steps) {
		String key = launcher.getSessionKey();
		launcher.setSessionKey("expired");
		try {
			steps.run();
		} finally {
			launcher.setSessionKey(key);
		}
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

	/**
	 * The newest dialog of the type that shows once the requests are done, also when a request's
	 * progress dialog came after it.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends Dialog> T awaitDialog(Class<T> type) {
		settle();
		Dialog[] d = new Dialog[1];
		idleUntil(() -> {
			for (Dialog shown : ShadowDialog.getShownDialogs())
				if (type.isInstance(shown) && shown.isShowing())
					d[0] = shown;
			return d[0] != null;
		}, 10, true);
		return (T) d[0];
	}

	/** The text of the latest CustomToast (its own view), or null. */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : text(t.getView(), R.id.text);
	}

	/** Waits for a CustomToast with the given text. */
	protected static void awaitToast(String text) {
		idleUntil(() -> text.equals(toast()), 10, true);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Lets the given time pass on the UI thread (its timers: chat, ping) and settles. */
	protected static void pass(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		settle();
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
