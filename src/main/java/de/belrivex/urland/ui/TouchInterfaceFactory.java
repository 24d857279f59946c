package de.belrivex.urland.ui;

/**
 * Returns the {@link TouchInterface} that has to be used for the current platform
 *
 */
public class TouchInterfaceFactory {

	public static TouchInterface createInterface() {
		// Always returns a fresh DummyUI, whatever the platform.
		return new DummyUI();
	}
	
}
