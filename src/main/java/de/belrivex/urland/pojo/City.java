package de.belrivex.urland.pojo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * City with its houses, resources, actions and stationed troops. Cities from the map carry only
 * name, position, level and owner.
 */
public class City {
	/**
	 * Int, while Hero.getCity is long; getAvailableHeroes looks up the heroes by this id.
	 */
	protected int id;
	protected String name;
	protected int level;
	protected int positionX;
	protected int positionY;
	protected int ownerId;
	protected String ownerName;
	protected int ownerRace;
	protected int palaceLevel;
	protected boolean outpost;
	protected boolean isProtected;
	protected long allianceId;
	protected int extension;
	protected int layout;
	/**
	 * A new city starts with an empty cost, so this is null only after setResources(null).
	 */
	protected ResourceCost resources = new ResourceCost();
	protected int maxStorage;
	protected int citizens;
	protected int maxCitizens;
	/**
	 * No default: null until setTasks, unlike the other lists here.
	 */
	protected List<HeroTask> tasks;
	protected World world;
	/**
	 * House grid indexed [x][y]; rows 0..4 are the city, rows from 5 on the palace extension.
	 */
	protected BuiltHouse[][] houses = new BuiltHouse[10][10];
	/**
	 * Live list: getActions hands it out and clearActions empties it in place.
	 */
	protected List<Action> actions = new LinkedList<Action>();
	protected List<ActionIncoming> incoming = new LinkedList<ActionIncoming>();
	/**
	 * Troop id to the number stationed in the city.
	 */
	protected Map<Long, Integer> troops = new HashMap<Long, Integer>();

	/**
	 * The world is where the house, troop and hero types are looked up.
	 */
	public City(World world) {
		this.world = world;
	}

	public BuiltHouse[][] getHouses() {
		return houses;
	}

	/**
	 * Puts every house at its position (x + 10*y) in a new grid.
	 */
	public void setHouses(List<BuiltHouse> list) {
		// A fresh grid, so houses missing from the list are gone afterwards. Every position must
		// be 0..99, or the indexing throws.
		BuiltHouse[][] grid = new BuiltHouse[10][10];
		for (BuiltHouse bh : list) {
			// Example: position 42 lands at [2][4]. Of two houses with the same position, the
			// later one in the list wins.
			grid[bh.getPosition() % 10][bh.getPosition() / 10] = bh;
		}
		houses = grid;
	}

	public BuiltHouse getHouseAt(int x, int y) {
		// Null for an empty cell; x or y outside 0..9 throws.
		return houses[x][y];
	}

	/**
	 * Moves the house to the new position (x + 10*y); a house standing there takes the old place.
	 */
	public void relocate(BuiltHouse bh, int newPosition) {
		// bh must stand at its own position: that cell is overwritten with whatever stood on the
		// target, possibly null.
		int oldPosition = bh.getPosition();
		// Read before any cell is written, so a house on the target is kept and swapped into the
		// old place. Moving a house onto its own position leaves the grid as it was.
		BuiltHouse other = houses[newPosition % 10][newPosition / 10];
		houses[oldPosition % 10][oldPosition / 10] = other;
		if (other != null) {
			other.setPosition(oldPosition);
		}
		houses[newPosition % 10][newPosition / 10] = bh;
		bh.setPosition(newPosition);
	}

	/**
	 * Highest level among the houses whose type produces the given thing, 0 if there is none.
	 */
	public int getMaxHouseLevel(String produces) {
		// produces must not be null. The level test runs first, so only houses that could raise
		// the maximum cost a lookup. Houses whose type the world does not know are skipped.
		int max = 0;
		for (BuiltHouse[] column : houses) {
			for (BuiltHouse bh : column) {
				if (bh != null && bh.getLevel() > max) {
					Housing h = world.findHousing(bh.getHousingId());
					if (h != null && produces.equals(h.getProduces())) {
						max = bh.getLevel();
					}
				}
			}
		}
		return max;
	}

	/**
	 * Highest level among the houses of the given type, 0 if there is none.
	 */
	public int getMaxHouseLevel(int housingId) {
		// Also 0 when every house of that type is at level 0.
		int max = 0;
		for (BuiltHouse[] column : houses) {
			for (BuiltHouse bh : column) {
				if (bh != null && bh.getHousingId() == housingId && bh.getLevel() > max) {
					max = bh.getLevel();
				}
			}
		}
		return max;
	}

	/**
	 * Housing types that may be placed here: not hidden and built fewer than maxPC times in this
	 * city. Requirements are checked by the building dialog.
	 */
	public List<Housing> listAvailableHouses(World world) {
		// Uses the world passed in, not the field. Example: maxPC 1 and one such house anywhere in
		// the grid, extension rows included, leaves that type out.
		List<Housing> result = new LinkedList<Housing>();
		for (Housing h : world.getHousing()) {
			int count = 0;
			for (BuiltHouse[] column : houses) {
				for (BuiltHouse bh : column) {
					if (bh != null && bh.getHousingId() == h.getId()) {
						count++;
					}
				}
			}
			if (!h.isHidden() && count < h.getMaxPC()) {
				result.add(h);
			}
		}
		return result;
	}

	/**
	 * All actions of the city; the lists below are views of it by kind.
	 */
	public List<Action> getActions() {
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	/**
	 * Troop movements, including training.
	 */
	public List<Action> getTroopActions() {
		// A new list on each call; changing it does not touch actions.
		List<Action> result = new LinkedList<Action>();
		for (Action a : actions) {
			if (a instanceof ActionTroop) {
				result.add(a);
			}
		}
		return result;
	}

	/**
	 * Building, research and hero work.
	 */
	public List<Action> getBuildActions() {
		// Everything that is not an ActionTroop, so any other kind of action lands here; a new
		// list on each call.
		List<Action> result = new LinkedList<Action>();
		for (Action a : actions) {
			if (!(a instanceof ActionTroop)) {
				result.add(a);
			}
		}
		return result;
	}

	public List<ActionIncoming> getIncoming() {
		return incoming;
	}

	public void setIncoming(List<ActionIncoming> incoming) {
		this.incoming = incoming;
	}

	public ActionBuild getBuildingAction() {
		// First match in list order; null if there is none.
		for (Action a : actions) {
			if (a instanceof ActionBuild) {
				return (ActionBuild) a;
			}
		}
		return null;
	}

	public ActionResearch getResearchAction() {
		for (Action a : actions) {
			if (a instanceof ActionResearch) {
				return (ActionResearch) a;
			}
		}
		return null;
	}

	public ActionTroop getTrainAction() {
		for (Action a : actions) {
			// Only troop actions whose action is "train"; other troop movements are passed over.
			if (a instanceof ActionTroop && "train".equals(a.getAction())) {
				return (ActionTroop) a;
			}
		}
		return null;
	}

	public boolean isBuilding() {
		return getBuildingAction() != null;
	}

	public boolean isResearching() {
		return getResearchAction() != null;
	}

	public void clearActions() {
		// Clears in place, so lists handed out earlier or passed to setActions and setIncoming are
		// emptied too. An unmodifiable list throws here.
		actions.clear();
		incoming.clear();
	}

	/**
	 * The player's heroes in this city that no action of the city is using.
	 */
	public List<Hero> getAvailableHeroes() {
		List<Hero> result = new LinkedList<Hero>();
		// && binds before ||, so each test pairs a type check with its own hero check. A hero
		// counts as busy if any action refers to it.
		for (Hero h : world.getPlayerData().getHeroesInCity(id)) {
			boolean busy = false;
			for (Action a : actions) {
				if (a instanceof ActionTroop && ((ActionTroop) a).getHero() == h.getId()
						|| a instanceof ActionTask && ((ActionTask) a).getHero() == h.getId()) {
					busy = true;
				}
			}
			if (!busy) {
				result.add(h);
			}
		}
		return result;
	}

	public void setTroops(Map<Long, Integer> troops) {
		this.troops = troops;
	}

	public int getTroopCount(long troopId) {
		// Ids that are absent or mapped to null give 0.
		Integer count = troops.get(troopId);
		return count == null ? 0 : count;
	}

	/**
	 * The troop types of which at least one is stationed here.
	 */
	public List<Troop> getTroopList() {
		// Kept in the order of world.getTroops(). Stationed ids the world does not know are left
		// out.
		List<Troop> result = new LinkedList<Troop>();
		for (Troop t : world.getTroops()) {
			if (getTroopCount(t.getId()) > 0) {
				result.add(t);
			}
		}
		return result;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getPositionX() {
		return positionX;
	}

	public void setPositionX(int positionX) {
		this.positionX = positionX;
	}

	public int getPositionY() {
		return positionY;
	}

	public void setPositionY(int positionY) {
		this.positionY = positionY;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public int getOwnerRace() {
		return ownerRace;
	}

	public void setOwnerRace(int ownerRace) {
		this.ownerRace = ownerRace;
	}

	public int getPalaceLevel() {
		return palaceLevel;
	}

	public void setPalaceLevel(int palaceLevel) {
		this.palaceLevel = palaceLevel;
	}

	public boolean isOutpost() {
		return outpost;
	}

	public void setOutpost(boolean outpost) {
		this.outpost = outpost;
	}

	public boolean getIsProtected() {
		return isProtected;
	}

	public void setIsProtected(boolean isProtected) {
		this.isProtected = isProtected;
	}

	public long getAllianceId() {
		return allianceId;
	}

	public void setAllianceId(long allianceId) {
		this.allianceId = allianceId;
	}

	public int getExtension() {
		return extension;
	}

	public void setExtension(int extension) {
		this.extension = extension;
	}

	public int getLayout() {
		return layout;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public ResourceCost getResources() {
		return resources;
	}

	public void setResources(ResourceCost resources) {
		this.resources = resources;
	}

	public int getMaxStorage() {
		return maxStorage;
	}

	public void setMaxStorage(int maxStorage) {
		this.maxStorage = maxStorage;
	}

	public int getCitizens() {
		return citizens;
	}

	public void setCitizens(int citizens) {
		this.citizens = citizens;
	}

	public int getMaxCitizens() {
		return maxCitizens;
	}

	public void setMaxCitizens(int maxCitizens) {
		this.maxCitizens = maxCitizens;
	}

	public List<HeroTask> getTasks() {
		return tasks;
	}

	public void setTasks(List<HeroTask> tasks) {
		this.tasks = tasks;
	}
}
