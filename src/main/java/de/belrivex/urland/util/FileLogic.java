/*
 * Maps a character name to urland/files/<name>.dat on external storage through libGDX and reports
 * that file's size or presence.
 */
package de.belrivex.urland.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public class FileLogic {

	public static String getFilename(String character) {
		return "urland/files/"+character+".dat";
	}

	public static FileHandle getFileHandle(String character) {
		return Gdx.files.external(getFilename(character));
	}

	public static long getFileSize(String character) {
		FileHandle fh = getFileHandle(character);
		if(!fh.exists())
			return 0;
		else
			return fh.length();
	}

	public static boolean exists(String character) {
		FileHandle fh = getFileHandle(character);
		// A file under 100 bytes counts as absent here, even though getFileSize still reports its
		// length.
		return (fh.exists() && fh.length() >= 100);
	}

}
