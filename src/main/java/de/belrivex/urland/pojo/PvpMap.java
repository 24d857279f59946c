/*
 * Loads a PvP map from a JSON file into a grid of floor characters and, when images are loaded,
 * into a list of decoration images placed on 64-pixel tiles. Rows are flipped, so row 0 of the
 * grid is the last string in the file, matching y-up coordinates. addDeco builds each image
 * through the city view screen and records a glow actor for crystals.
 */
package de.belrivex.urland.pojo;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import de.belrivex.urland.UrLand;

import java.util.LinkedList;
import java.util.List;

public class PvpMap {
	/**
	 * Replaced at the start of each loadFrom and filled by addDeco.
	 */
	public List<Image> decoLi = new LinkedList<Image>();
	protected char[][] floor;
	protected UrLand game;
	protected int maxX;
	protected int maxY;
	/**
	 * Holds one bounds-only actor per crystal deco; loadFrom does not clear it, so it keeps
	 * entries from earlier loads.
	 */
	public List<Actor> glower = new LinkedList<Actor>();
	
	public PvpMap(UrLand g) {
		game = g;
	}

	public void loadFrom(FileHandle external) {
		JsonReader reader = new JsonReader();
		JsonValue json = reader.parse(external);
		decoLi = new LinkedList<Image>();
			
		// The JSON must hold maxX, maxY and the arrays floor and layer1, each with maxY strings of
		// at least maxX characters.
		maxX = json.getInt("maxX");
		maxY = json.getInt("maxY");

		floor = new char[maxY][maxX];
		JsonValue jsonFloor = json.get("floor");
		
		for (int y = 0; y < maxY; y++) {
			String line = jsonFloor.getString(y);
			for (int x = 0; x < maxX; x++) {
				// Flips the row: with maxY 10, the first string (y 0) lands in floor[9].
				floor[maxY - y - 1][x] = line.charAt(x);
			}
		}
		
		jsonFloor = json.get("layer1"); 
		// Decorations need loaded images; otherwise decoLi stays empty while the floor grid is
		// still filled.
		if (game.imageHolder.loaded()) {
			for (int y = 0; y < maxY; y++) {
				String line = jsonFloor.getString(y);
				for (int x = 0; x < maxX; x++) {
					switch (line.charAt(x)) {
						// Each tile's pixel origin is its column and flipped row times 64; with
						// maxY 10, x 2 and y 0 give (128, 576). '#' and unlisted characters add
						// nothing.
						case '.':addDeco(x*64, (maxY-y-1)*64, "crystal01");break;
						case '#':break;
						case '-':addDeco(x*64, (maxY-y-1)*64, "crystal06");break;
						case '~':addDeco(x*64, (maxY-y-1)*64, "hole02");break;
						case '9':addDeco(x*64, (maxY-y-1)*64, "crystal04");break;
						case '8':addDeco(x*64, (maxY-y-1)*64, "hole05");break;
						case 'A':addDeco(x*64, (maxY-y-1)*64, "cactus01");break;
						case 'B':addDeco(x*64, (maxY-y-1)*64, "cactus02");break;
						case 'C':addDeco(x*64, (maxY-y-1)*64, "cactus03");break;
						case 'D':addDeco(x*64, (maxY-y-1)*64, "cactus04");break;
						case 'I':addDeco(x*64, (maxY-y-1)*64, "weed05");break;
						case 'J':addDeco(x*64, (maxY-y-1)*64, "weed06");break;
						case 'E':addDeco(x*64, (maxY-y-1)*64, "weed01");break;
						case 'F':addDeco(x*64, (maxY-y-1)*64, "weed02");break;
						case 'G':addDeco(x*64, (maxY-y-1)*64, "weed03");break;
						case 'H':addDeco(x*64, (maxY-y-1)*64, "weed04");break;
						case 'K':addDeco(x*64, (maxY-y-1)*64, "rocks02");break;
						case 'L':addDeco(x*64, (maxY-y-1)*64, "rocks04");break;
						case 'M':addDeco(x*64, (maxY-y-1)*64, "rocks05");break;
						case 'N':addDeco(x*64, (maxY-y-1)*64, "dungentrance2");break;
						case 'O':addDeco(x*64, (maxY-y-1)*64, "dungwb");break;
						case 'P':addDeco(x*64, (maxY-y-1)*64, "dungwbl");break;
						case 'Q':addDeco(x*64, (maxY-y-1)*64, "dungwbr");break;
						case 'R':addDeco(x*64, (maxY-y-1)*64, "dungws");break;
						case 'S':addDeco(x*64, (maxY-y-1)*64, "dungws2");break;
						case 'T':addDeco(x*64, (maxY-y-1)*64, "dungws3");break;
						case 'U':addDeco(x*64, (maxY-y-1)*64, "dungws4");break;
						case 'V':addDeco(x*64, (maxY-y-1)*64, "dungws5");break;
						case 'W':addDeco(x*64, (maxY-y-1)*64, "dungwt1");break;
						case 'X':addDeco(x*64, (maxY-y-1)*64, "dungwt2");break;
						case 'Y':addDeco(x*64, (maxY-y-1)*64, "dungwtl");break;
						case 'Z':addDeco(x*64, (maxY-y-1)*64, "dungwtr");break;
						case '_':addDeco(x*64, (maxY-y-1)*64, "crystal05");break;
						
					}
				}
			}
		}
		
	}

	public void addDeco(float x, float y, String what) {
		Image deco = game.getCityViewScreen().createDeco(what, x, y);
		// Only images whose names start with "dung" or "crys" keep full size; the rest are drawn
		// at half scale.
		if(!what.startsWith("dung") && !what.startsWith("crys")) {
			deco.setScale(0.5f);
		}
		if (what.startsWith("crys")) {
			// Crystals also get a plain actor with the same position and size as the image,
			// collected in glower.
			Actor glowActor = new Actor();
			glowActor.setX(x);
			glowActor.setY(y);
			glowActor.setWidth(deco.getWidth());
			glowActor.setHeight(deco.getHeight());
			glower.add(glowActor);
		}
		decoLi.add(deco);
		
	}

	public char[][] getFloor() {
		return floor;
	}

	public int getMaxX() {
		return maxX;
	}

	public int getMaxY() {
		return maxY;
	}

	/**
	 * Takes the row first, then the column. A negative index returns 1 instead of throwing, but
	 * indexes at or above maxY or maxX are not checked, so the caller must avoid them. The stored
	 * char is returned as its int code.
	 */
	public int getFloor(int cy, int cx) {
		if (cy < 0 || cx < 0) {
			return 1;
		}
		return floor[cy][cx];
	}
}
