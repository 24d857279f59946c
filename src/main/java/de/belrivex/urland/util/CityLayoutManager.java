/*
 * Builds a fixed set of city layouts in the constructor and serves them by id. Five layouts are
 * created with ids 0, 6, 2, 4 and 1, all sharing one building-place grid and free-place image but
 * differing in background, floor tiles, decorations and marauder flag. getLayout reads the filled
 * map and falls back to layout 0 for ids it lacks.
 */
package de.belrivex.urland.util;

import com.badlogic.gdx.math.Vector2;

import de.belrivex.urland.pojo.CityLayout;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Manager for loading the list of CityLayouts
 *
 */
public class CityLayoutManager {

	/**
	 * Keyed by layout id and filled only in the constructor, so the fallback in getLayout depends
	 * on id 0 being put here.
	 */
	protected Map<Integer, CityLayout> cache = new HashMap<Integer, CityLayout>();
	
	public CityLayoutManager() {
		// Layout 0 uses a sand background with a 3x3 floor and placed cacti.
		CityLayout cl = new CityLayout();
		cl.setBackgroundImg("sand");
		cl.setId(0);
		cl.setFreePlace("data/cityplace.png");
		
		// Floor tiles form a diamond from (224,128): each x step adds (256,128) and each y step
		// adds (-256,128), so x=2,y=0 gives (736,384) and x=0,y=2 gives (-288,384).
		for(int y = 0; y < 3; y++) {
			for(int x = 0; x < 3; x++) {
				// Corners are tested before the plain edge cases, because a corner also matches
				// x==0/2 or y==0/2 and would otherwise get an edge tile; only the centre (1,1)
				// reaches the final else.
				if(x == 0 && y==2) {
					cl.addFloor(new Vector2(224-y*256 + x*256, 128+y*128 +x*128), "grassl");
				} else if(x == 2 && y==2) {
					cl.addFloor(new Vector2(224-y*256 + x*256, 128+y*128 +x*128), "grasst");
				} else if(x == 0 && y==0) {
					cl.addFloor(new Vector2(224-y*256 + x*256, 128+y*128 +x*128), "grassb");
				} else if(x == 2 && y==0) {
					cl.addFloor(new Vector2(224-y*256 + x*256, 128+y*128 +x*128), "grassr");
				} else if(y==2) {
					cl.addFloor(new Vector2(224-y*256 + x*256, 128+y*128 +x*128), "grasstl");
				} else if(x==2) {
					cl.addFloor(new Vector2(224-y*256 + x*256, 128+y*128 +x*128), "grasstr");
				} else if(x==0) {
					cl.addFloor(new Vector2(224-y*256 + x*256, 128+y*128 +x*128), "grassbl");
				} else if(y==0) {
					cl.addFloor(new Vector2(224-y*256 + x*256, 128+y*128 +x*128), "grassbr");
					
				} else {
					cl.addFloor(new Vector2(224-y*256 + x*256, 128+y*128 +x*128), "grass");
				}
			}
		}
		
		for(int x = 0; x < 5; x++) {
			for(int y = 0; y < 5; y++) {
				// A 5x5 grid whose place id is y*10+x, so ids run 0-4, 10-14 up to 40-44; x=1,y=2
				// gives id 21 at (416-256+128, 224+128+64) = (288,416).
				cl.addBuildingPlace(y*10+x, new Vector2(416-y*128 + x*128, 224+y*64 +x*64), "");
			}
		}
		
		for(int i = 0; i < 5; i++) {
			// Two extra rows of five places: ids 50-54 start at (-224,544) and ids 60-64 at
			// (544,160), each step adding 128 to x and 64 to y; the "+ +" is a unary plus and
			// changes nothing.
			cl.addBuildingPlace(i + 50, new Vector2(128*i - 224, 544+ +i*64), "");
			cl.addBuildingPlace(i + 60, new Vector2(128*i + 544, 160+ +i*64), "");
		}

		// Decorations placed by name at a fixed x, y position.
		cl.addDeco("cactus01", 30, 30);
		cl.addDeco("cactus02", -80, 150);
		cl.addDeco("cactus01", 960, 100);
		cl.addDeco("cactus02", 130, 130);
		cl.addDeco("cactus03", 500, 50);
		cl.addDeco("cactus04", 600, 1100);
		cl.addDeco("cactus04", 80, 1000);
		cl.addDeco("cactus03", 900, 900);
		cl.addDeco("cactus04", -70, 700);
		cl.addDeco("cactus02", 800, 650);
		
		// A list of decoration names for this layout, kept apart from the positioned ones added
		// above.
		cl.setDecos(Arrays.asList(new String[] { 
			"cactus01", "cactus02", "cactus03", "cactus04", 
			"weed01", "weed02", "weed03", "weed04", "weed05", "weed06",
			"palm01", "palm02", "palm06"
			}));
				

		cache.put(0, cl);

		cl = new CityLayout();
		// Layout 6 has an animated water background and no marauders, and repeats the floor and
		// building grid of layout 0 using the b-prefixed tile names.
		cl.setBackgroundImg("bwater");
		cl.setBackgroundAnimated(true);
		cl.setId(6);
		cl.setHasMarauders(false);
		cl.setFreePlace("data/cityplace.png");
		
		for(int y = 0; y < 3; y++) {
			for(int x = 0; x < 3; x++) {
				if(x == 0 && y==2) {
					cl.addFloor(new Vector2(224-y*256 + x*256, 128+y*128 +x*128), "bgrassl");
				} else if(x == 2 && y==2) {
					cl.addFloor(new Vector2(224-y*256 + x*256, 128+y*128 +x*128), "bgrasst");
				} else if(x == 0 && y==0) {
					cl.addFloor(new Vector2(224-y*256 + x*256, 128+y*128 +x*128), "bgrassb");
				} else if(x == 2 && y==0) {
					cl.addFloor(new Vector2(224-y*256 + x*256, 128+y*128 +x*128), "bgrassr");
				} else if(y==2) {
					cl.addFloor(new Vector2(224-y*256 + x*256, 128+y*128 +x*128), "bgrasstl");
				} else if(x==2) {
					cl.addFloor(new Vector2(224-y*256 + x*256, 128+y*128 +x*128), "bgrasstr");
				} else if(x==0) {
					cl.addFloor(new Vector2(224-y*256 + x*256, 128+y*128 +x*128), "bgrassbl");
				} else if(y==0) {
					cl.addFloor(new Vector2(224-y*256 + x*256, 128+y*128 +x*128), "bgrassbr");
					
				} else {
					// The centre tile uses the plain grass name, as in layout 0.
					cl.addFloor(new Vector2(224-y*256 + x*256, 128+y*128 +x*128), "grass");
				}
			}
		}
		
		for(int x = 0; x < 5; x++) {
			for(int y = 0; y < 5; y++) {
				cl.addBuildingPlace(y*10+x, new Vector2(416-y*128 + x*128, 224+y*64 +x*64), "");
			}
		}
		
		for(int i = 0; i < 5; i++) {
			cl.addBuildingPlace(i + 50, new Vector2(128*i - 224, 544+ +i*64), "");
			cl.addBuildingPlace(i + 60, new Vector2(128*i + 544, 160+ +i*64), "");
		}

		cache.put(6, cl);
		
		// Layouts 2, 4 and 1 share the bgrass background, the building grid and marauders, have no
		// floor tiles, and differ only in their decoration name lists.
		cl = new CityLayout();
		cl.setId(2);
		cl.setBackgroundImg("bgrass");
		for(int x = 0; x < 5; x++) {
			for(int y = 0; y < 5; y++) {
				cl.addBuildingPlace(y*10+x, new Vector2(416-y*128 + x*128, 224+y*64 +x*64), "");
			}
		}
		
		for(int i = 0; i < 5; i++) {
			cl.addBuildingPlace(i + 50, new Vector2(128*i - 224, 544+ +i*64), "");
			cl.addBuildingPlace(i + 60, new Vector2(128*i + 544, 160+ +i*64), "");
		}
	
		cl.setFreePlace("data/cityplace.png");
		cl.setHasMarauders(true);
		
		cl.setDecos(Arrays.asList(new String[] { 
			"bigtree01", "bigtree02", "bigtree03", 
			"bush02", "bush05", 
			"grasses02", "grasses03",
			"hemp01", 
			"weed05", "weed06",
			"palm01", "palm02", "palm06",
			"rocks02", "rocks04", "rocks05"
			}));

		cache.put(2, cl);
		
		cl = new CityLayout();
		cl.setId(4);
		cl.setBackgroundImg("bgrass");
		for(int x = 0; x < 5; x++) {
			for(int y = 0; y < 5; y++) {
				cl.addBuildingPlace(y*10+x, new Vector2(416-y*128 + x*128, 224+y*64 +x*64), "");
			}
		}
		
		for(int i = 0; i < 5; i++) {
			cl.addBuildingPlace(i + 50, new Vector2(128*i - 224, 544+ +i*64), "");
			cl.addBuildingPlace(i + 60, new Vector2(128*i + 544, 160+ +i*64), "");
		}
		
		cl.setFreePlace("data/cityplace.png");
		cl.setHasMarauders(true);
		
		cl.setDecos(Arrays.asList(new String[] { 
			"bigtree01", "bigtree02", "bigtree03", "bush02", "bush05", "grasses02", "grasses03", "hemp01", "weed05", "weed06",
			"palm01", "palm02", "palm06",
			"rocks01", "rocks02", "rocks03"
			}));

		cache.put(4, cl);

		cl = new CityLayout();
		cl.setId(1);
		cl.setBackgroundImg("bgrass");
		for(int x = 0; x < 5; x++) {
			for(int y = 0; y < 5; y++) {
				cl.addBuildingPlace(y*10+x, new Vector2(416-y*128 + x*128, 224+y*64 +x*64), "");
			}
		}
		
		for(int i = 0; i < 5; i++) {
			cl.addBuildingPlace(i + 50, new Vector2(128*i - 224, 544+ +i*64), "");
			cl.addBuildingPlace(i + 60, new Vector2(128*i + 544, 160+ +i*64), "");
		}
		
		cl.setFreePlace("data/cityplace.png");
		cl.setHasMarauders(true);
		
		cl.setDecos(Arrays.asList(new String[] { 
			"bigtree01", "bigtree02", "bigtree03", 
			"bush02", "bush05", 
			"grasses02", "grasses03",
			"hemp01", 
			"weed05", "weed06",
			"palm01", "palm02", "palm06",
			"rocks04"
			}));

		cache.put(1, cl);

	}
	
	/**
	 * Returns the CityLayout by id, falling back to layout 0 for unknown ids
	 */
	public CityLayout getLayout(Integer id) {
		// HashMap allows a null key, so a null id misses here and also takes the fallback.
		CityLayout cl = cache.get(id);
		
		if(cl == null) {
			// An unknown id returns layout 0 rather than null; for example, getLayout(3) returns
			// the sand layout.
			return cache.get(Integer.valueOf(0));
		}
		
		return cl;
	}
	

}
