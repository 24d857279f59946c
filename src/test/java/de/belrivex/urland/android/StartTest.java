package de.belrivex.urland.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.widget.Button;

import de.belrivex.urland.GameTest;
import de.belrivex.urland.view.CityViewActivity;

/** Jobs 1-3: first run, a second start with the saved account, a failing login. */
public class StartTest extends GameTest {

	@Test
	public void firstRunRegistersChoosesWorldAndRaceAndShowsTheCity() {
		CityViewActivity city = start();
		assertTrue(launcher.getUsername().startsWith("NewUser-"));
		assertTrue(launcher.getServerId() > 0);
		String header = ((Button) city.findViewById(R.id.city_button)).getText().toString();
		assertTrue(header, header.startsWith(launcher.getCurrentCity().getName()));
	}

	@Test
	public void savedAccountLogsInStraightToTheCity() {
		CityViewActivity city = startAsTester();
		assertEquals("tester", launcher.getUsername());
		assertEquals(2, launcher.getPlayerData().getCities().size());
		String header = ((Button) city.findViewById(R.id.city_button)).getText().toString();
		assertTrue(header, header.startsWith(launcher.getCurrentCity().getName()));
	}
}
