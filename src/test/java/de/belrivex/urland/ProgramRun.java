package de.belrivex.urland;

import org.junit.Test;

import android.widget.TextView;

import de.belrivex.urland.android.R;
import de.belrivex.urland.view.CityViewActivity;

/**
 * The program in its host, as a user's first launch: the README's start command runs it
 * (`mvn -q test -Dtest=ProgramRun`) and it prints what the city header shows.
 */
public class ProgramRun extends GameTest {

	@Test
	public void run() {
		CityViewActivity city = start();
		StringBuilder header = new StringBuilder();
		// The header views in their order: the name, city and plomb buttons, then the seven
		// resource counters.
		for (int id : new int[] {R.id.name_button, R.id.city_button, R.id.plomb_button, R.id.cv_wood, R.id.cv_stone, R.id.cv_ore,
				R.id.cv_water, R.id.cv_plant, R.id.cv_flesh, R.id.cv_gold})
			header.append(city.getResources().getResourceEntryName(id)).append(": ")
					.append(((TextView) city.findViewById(id)).getText().toString().replace('\n', ' ')).append('\n');
		System.out.println("City view header\n" + header);
	}
}
