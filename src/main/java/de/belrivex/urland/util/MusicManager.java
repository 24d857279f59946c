package de.belrivex.urland.util;

import com.badlogic.gdx.audio.Music;

import de.belrivex.urland.pojo.InternalMusic;

/**
 * Plays one music track at a time at the music volume (0 to 1). It can be created, paused and
 * resumed from Android before any track has been opened.
 */
public class MusicManager {
	private float volume = 0.5f;
	private InternalMusic current;
	private boolean paused = false;

	/**
	 * A track that is already playing keeps playing and only takes the new looping setting.
	 */
	public void play(InternalMusic m, boolean loop) {
		Music music = start(m);
		// Drops a listener left by the one-shot play, so a looping track never calls it.
		music.setOnCompletionListener(null);
		music.setLooping(loop);
		if (!music.isPlaying())
			music.play();
	}

	/**
	 * Plays the track once from the start; the listener is called when it has finished.
	 */
	public void play(InternalMusic m, Music.OnCompletionListener l) {
		Music music = start(m);
		// stop rewinds, so the track starts from the beginning even if it was playing.
		music.stop();
		music.setLooping(false);
		music.setOnCompletionListener(l);
		music.play();
	}

	private Music start(InternalMusic m) {
		// Compared by reference; passing the current track again does not stop it.
		if (current != null && current != m)
			current.getMusic().stop();
		current = m;
		paused = false;
		Music music = m.getMusic();
		music.setVolume(volume);
		return music;
	}

	public float getVolume() {
		return volume;
	}

	public void setVolume(float volume) {
		this.volume = volume;
		if (current != null)
			current.getMusic().setVolume(volume);
	}

	public void pause() {
		if (current != null && current.getMusic().isPlaying()) {
			current.getMusic().pause();
			// Set only when something was playing, so resume never starts a track that ended or
			// never began.
			paused = true;
		}
	}

	/**
	 * Continues only a track that pause() stopped.
	 */
	public void resume() {
		if (current != null && paused) {
			current.getMusic().play();
			paused = false;
		}
	}
}
