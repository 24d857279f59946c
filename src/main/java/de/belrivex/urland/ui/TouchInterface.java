package de.belrivex.urland.ui;

import android.app.Activity;

/**
 * Interface for handling touchevents sent by the system.
 *
 */
public interface TouchInterface {
	
	/**
	 * Initialize the service and the interface
	 */
	public void initialize(Activity a);

}
