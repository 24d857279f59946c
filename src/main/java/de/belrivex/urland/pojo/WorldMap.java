/*
 * Keeps two grids of per-cell integers, a field code and a level, each sized maxX by maxY and
 * allocated on its first write, plus a grid of CityMap objects a tenth as wide and tall whose
 * entries are created on first request and then reused. Reads before any write return 0, and maxX
 * and maxY must be set before the first write or city-map request, since allocation sizes come
 * from them then and are never changed afterwards.
 */
package de.belrivex.urland.pojo;

import java.lang.reflect.Array;

public class WorldMap {
	public static int MAPFIELD_NONE = 0;

	public static int MAPFIELD_WATER = 6;

	public static int MAPFIELD_PLANT = 2;

	public static int MAPFIELD_FLESH = 4;

	public static int MAPFIELD_STONE = 5;

	public static int MAPFIELD_WOOD = 1;

	public static int MAPFIELD_ORE = 3;

	public static int MAPFIELD_GOLD = 7;

	public static int MAPFIELD_EVIL = 8;

	public static int MAPFIELD_EVIL2 = 9;

	/**
	 * Created on the first getCityMapFor call with maxX / 10 by maxY / 10 cells, so with maxX 100
	 * valid x indices are 0 to 9.
	 */
	protected CityMap[][] cityMaps;

	protected int[][] field;

	protected int[][] level;

	protected int maxX;

	protected int maxY;

	protected World world;

	public WorldMap(World w) {
		this.world = w;
	}

	public CityMap getCityMapFor(int x, int y) {
		CityMap map;
		if (cityMaps == null)
			cityMaps = (CityMap[][]) Array.newInstance(CityMap.class, getMaxX() / 10, getMaxY() / 10);

		// Each cell gets one CityMap on first request, and later calls return that same instance.
		if (cityMaps[x][y] == null) {
			map = new CityMap(this, x, y);
			cityMaps[x][y] = map;
		} else
			map = cityMaps[x][y];
		return map;
	}

	public int getMaxX() {
		return maxX;
	}

	public void setMaxX(int maxX) {
		this.maxX = maxX;
	}

	public int getMaxY() {
		return maxY;
	}

	public void setMaxY(int maxY) {
		this.maxY = maxY;
	}

	public int getField(int x, int y) {
		// Before any setField the grid or row may be absent, so 0 is returned instead of indexing
		// into nothing.
		if (this.field == null || this.field[x] == null)
			return 0;
		return this.field[x][y];
	}

	public int getLevel(int x, int y) {
		if (this.level == null || this.level[x] == null)
			return 0;
		return this.level[x][y];
	}

	public void setField(int x, int y, int field) {
		if (this.field == null) {
			// Sized from maxX and maxY at this moment; later setMaxX or setMaxY calls do not
			// resize an existing grid.
			this.field = new int[getMaxX()][getMaxY()];
		}
		this.field[x][y] = field;
	}

	public void setLevel(int x, int y, int lvl) {
		if (this.level == null) {
			this.level = new int[getMaxX()][getMaxY()];
		}
		this.level[x][y] = lvl;
	}

}
