/*
 * Drives the launcher through three start paths: a first run that creates a generated account and
 * ends in the city view, a second start that reuses the stored account and world, and a login with
 * a bad password that ends in an error dialog and a restart.
 */
package de.belrivex.urland.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import de.belrivex.urland.GameTest;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.dialogs.InfoDialog;

/** First run, a second start with the saved account, a failing login. */
public class StartTest extends GameTest {

	@Test
	public void firstRunRegistersChoosesWorldAndRaceAndShowsTheCity() {
		CityViewActivity city = start();
		// A first run gets a generated user name with the prefix "NewUser-" and a chosen world,
		// whose id must be above zero.
		assertTrue(launcher.getUsername().startsWith("NewUser-"));
		assertTrue(launcher.getServerId() > 0);
		String header = ((Button) city.findViewById(R.id.city_button)).getText().toString();
		assertTrue(header, header.startsWith(launcher.getCurrentCity().getName()));
	}

	@Test
	public void secondStartLogsInWithTheSavedAccount() {
		start();
		String user = launcher.getUsername();
		long world = launcher.getServerId();
		AndroidLauncher.doRestart(launcher);
		// Builds a fresh launcher from the intent that doRestart started, so the new activity must
		// find the account the first run stored.
		launcher = Robolectric.buildActivity(AndroidLauncher.class, awaitStarted()).setup().get();
		// The identity is already loaded before startUp, so the login that follows uses the stored
		// name and world.
		assertEquals(user, launcher.getUsername());
		assertEquals(world, launcher.getServerId());
		launcher.startUp();
		CityViewActivity city = enterCity();
		assertEquals(user, launcher.getUsername());
		String header = ((Button) city.findViewById(R.id.city_button)).getText().toString();
		assertTrue(header, header.startsWith(launcher.getCurrentCity().getName()));
	}

	@Test
	public void wrongPasswordShowsTheErrorAndRestarts() {
		launch();
		// Server 1 with user "tester" and the wrong password makes the login fail.
		launcher.setServerId(1);
		launcher.setUsername("tester");
		launcher.setPassword("wrong");
		launcher.startUp();
		InfoDialog error = awaitDialog(InfoDialog.class);
		assertEquals("Unknown user name or wrong password", ((TextView) error.findViewById(R.id.yesnoinfo)).getText().toString());
		// A failed login must leave no session key behind.
		assertNull(launcher.getSessionKey());
		// Dismissing the error with the no button triggers the restart whose intent is checked
		// below.
		error.findViewById(R.id.no_button).performClick();
		Intent restart = awaitStarted();
		assertEquals(AndroidLauncher.class.getName(), restart.getComponent().getClassName());
		assertEquals("restart", restart.getAction());
	}
}
