package de.belrivex.urland.ui;

import android.app.Activity;

/**
 * No-op touch interface; initialize leaves the activity untouched.
 */
public class DummyUI implements TouchInterface {

	@Override
	public void initialize(Activity a) {
		// there is nothing to do here
	}

}
