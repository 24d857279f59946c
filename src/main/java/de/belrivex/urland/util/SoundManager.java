package de.belrivex.urland.util;

/**
 * Holds the sound effect volume (0 to 1) that the options and the saved state read and set.
 */
public class SoundManager {
	private float volume = 0.5f;

	public float getVolume() {
		return volume;
	}

	public void setVolume(float volume) {
		// Stored as given; nothing here keeps it between 0 and 1.
		this.volume = volume;
	}
}
