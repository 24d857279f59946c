/*
 * Describes how a city map is laid out. It holds up to 100 building places, each a position paired
 * with a no-build string, plus a background image and lists of floor and decoration images placed
 * at x/y. It also holds a 13×13 grid of border image names and a list of deco strings. Layouts are
 * built up by calling addBuildingPlace, addFloor, addDeco and setBorder on a freshly constructed
 * instance.
 */
package de.belrivex.urland.pojo;

import com.badlogic.gdx.math.Vector2;

import java.util.LinkedList;
import java.util.List;

public class CityLayout {
    /**
     * An inner (non-static) class, so each instance is bound to an enclosing layout. addFloor and
     * addDeco create these instances.
     */
    public class LayerImage{
       public String imageName;
       public float x;
       public float y;
    }

    /**
     * Boxed and initialised to 0, so getId never returns null unless setId(null) is called.
     */
    protected Integer id = 0;
    protected Vector2[] position;
    protected String[] noBuild;
    protected String backgroundImg = "";
    protected boolean backgroundAnimated;
    /**
     * Defaults to true, so a layout has marauders unless setHasMarauders(false) is called.
     */
    protected boolean hasMarauders = true;

    protected List<LayerImage> floorLayer = new LinkedList<LayerImage>();
    protected List<LayerImage> decoLayer = new LinkedList<LayerImage>();

    /**
     * This initialiser array is immediately replaced by the constructor.
     */
    protected String[][] borders = new String[13][];
    private boolean hasDeco;
    protected List<String> decos;

    public CityLayout(){
        // Allocates all 13 rows with 13 entries each, so setBorder accepts x and y in 0..12. Cells
        // start as null.
        borders = new String[12+1][];
        for(int i=0;i<13;i++)
            borders[i] = new String[12+1];
    }

    public boolean hasMarauders() {
        return hasMarauders;
    }

    protected String freePlace;

    public String getFreePlace() {
        return freePlace;
    }

    public void setFreePlace(String freePlace) {
        this.freePlace = freePlace;
    }

    public List<LayerImage> getDecoLayer() {
        return decoLayer;
    }

    public void setDecoLayer(List<LayerImage> decoLayer) {
        this.decoLayer = decoLayer;
    }

    public List<LayerImage> getFloorLayer() {
        return floorLayer;
    }

    public void setFloorLayer(List<LayerImage> floorLayer) {
        this.floorLayer = floorLayer;
    }

    public boolean isBackgroundAnimated() {
        return backgroundAnimated;
    }
    public void setBackgroundAnimated(boolean backgroundAnimated) {
        this.backgroundAnimated = backgroundAnimated;
    }
    public String getBackgroundImg() {
        return backgroundImg;
    }
    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }
    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }
	public String[] getNoBuild() {
		return noBuild;
	}

	public void setNoBuild(String[] noBuild) {
		this.noBuild = noBuild;
	}

    public Vector2[] getPosition() {
		return position;
	}
	public void setPosition(Vector2[] position) {
		this.position = position;
	}



	/**
	 * On first use this allocates 100 slots, so index must be 0..99; larger indexes throw. A later
	 * setNoBuild(String[]) replaces the whole array, including that size.
	 */
	public void setNoBuild(int index, String value) {
	    if(noBuild == null){
	        noBuild = new String[100];
        }

		noBuild[index] = value;
	}
	/**
	 * Uses the same lazy 100-slot allocation as setNoBuild(int, String), and the same 0..99 index
	 * range applies.
	 */
	public void setPosition(int index, Vector2 vector) {
        if(position == null){
            position = new Vector2[100];
        }

		position[index] = vector;
	}
	/**
	 * Copies x and y out of pos rather than keeping the Vector2, so changing pos afterwards does
	 * not move the floor tile.
	 */
	public void addFloor(Vector2 pos, String grassl) {
		LayerImage li = new LayerImage();
		li.x = pos.x;
		li.y = pos.y;
		li.imageName = grassl;
		floorLayer.add(li);

	}
	/**
	 * Writes the same index into both arrays, keeping position[i] and noBuild[i] describing one
	 * place.
	 */
	public void addBuildingPlace(int i, Vector2 vector2, String s) {
		setPosition(i, vector2);
		setNoBuild(i, s);
	}
	/**
	 * Throws NullPointerException while no position has been set, because the array is created
	 * lazily.
	 */
	public Vector2 getPosition(int i) {
		return position[i];
	}
	/**
	 * The int coordinates are widened to float to fit LayerImage.
	 */
	public void addDeco(String cactus01, int x, int y) {
		LayerImage li = new LayerImage();
		li.imageName = cactus01;
		li.x = x;
		li.y = y;
		decoLayer.add(li);
	}

	public void setHasMarauders(boolean b) {
		this.hasMarauders = b;
	}

    public String[][] getBorders() {
        return borders;
    }

    /**
     * The first index selects the row and the second the column. Both must be within 0..12.
     */
    public void setBorder(int x, int y, String beach_bl) {
        borders[x][y] = beach_bl;
    }

    /**
     * Derived from the decos list rather than from a stored flag: a null or empty list gives
     * false.
     */
    public boolean getHasDeco() {
        return decos!=null && !decos.isEmpty();
    }

    public List<String> getDecos() {
        return decos;
    }

    public void setDecos(List<String> decos) {
        this.decos = decos;
    }
}
