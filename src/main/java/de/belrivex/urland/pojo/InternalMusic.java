package de.belrivex.urland.pojo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

/**
 * A music track shipped in the internal assets. Only the path is kept until the track is first
 * played, because these objects are made before libGDX is up.
 */
public class InternalMusic {
	private final String path;
	/**
	 * Null until the first getMusic call; after that every caller shares this one Music.
	 */
	private Music music;

	public InternalMusic(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Opens the track on the first call and hands out the same Music afterwards.
	 */
	public Music getMusic() {
		// If opening fails, newMusic throws and music stays null, so the next call tries again.
		if (music == null)
			music = Gdx.audio.newMusic(Gdx.files.internal(path));
		return music;
	}
}
