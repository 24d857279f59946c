/*
 * Holds the loaded game catalogs and answers id lookups and timing formulas over them. Lookups
 * scan the lists linearly and return null when nothing matches. The three duration methods share a
 * shape: base seconds are scaled by level or amount, then divided by a speed percent. That percent
 * starts from a race value and grows with the player's research levels, read through
 * getPlayerData. The setters for races, housing, research and troops refill the lists made in the
 * constructor; the other setters replace the list reference.
 */
package de.belrivex.urland.pojo;

import com.badlogic.gdx.Gdx;

import de.belrivex.urland.UrLand;

import java.util.LinkedList;
import java.util.List;

public class World {
	private int maxMoves = 20;
	protected UrLand game;
	protected WorldMap map;

	protected List<Race> races;
	protected List<Housing> housing;
	protected List<ShopItem> shopItems;
	protected List<SkillType> skills;
	protected List<Research> research;
	protected List<Troop> troops;
	protected List<Recipe> recipes;
	protected PlayerData playerData;
	private List<Alliance> alliances;
	private List<Campaign> campaigns;

	public World(UrLand game, PlayerData pd) {
		this.game = game;
		// skills, alliances and campaigns are not created here and stay null until set.
		races = new LinkedList<>();
		housing = new LinkedList<>();
		research = new LinkedList<>();
		troops = new LinkedList<>();
		shopItems = new LinkedList<>();
		recipes = new LinkedList<>();
		playerData = pd;
	}

	public List<SkillType> getSkills() {
		return skills;
	}

	public void setSkills(List<SkillType> skills) {
		this.skills = skills;
	}

	public SkillType loadSkillType(long skillId) {
		// Returns null when no skill list has been set, as well as when no id matches.
		if (skills != null) {
			for (SkillType st : skills) {
				if (st.getId() == skillId) {
					return st;
				}
			}
		}
		return null;
	}

	public List<ShopItem> getShopItems() {
		return shopItems;
	}

	public void setShopItems(List<ShopItem> shopItems) {
		this.shopItems = shopItems;
	}

	public PlayerData getPlayerData() {
		// If no PlayerData was passed in, it is fetched once from the game callback the first time
		// it is needed.
		if (playerData == null) {
			playerData = game.getCallback().getPlayerData();
		}
		return playerData;
	}

	public void setPlayerData(PlayerData playerData) {
		this.playerData = playerData;
	}

	public List<Race> getRaces() {
		return races;
	}

	public List<Housing> getHousing() {
		return housing;
	}

	public List<Research> getResearch() {
		return research;
	}

	public List<Troop> getTroops() {
		return troops;
	}

	/**
	 * Copying into the existing list keeps references earlier returned by getRaces valid. The same
	 * holds for the three setters below.
	 */
	public void setRaces(List<Race> races) {
		this.races.clear();
		this.races.addAll(races);
	}

	public void setHousing(List<Housing> housing) {
		this.housing.clear();
		this.housing.addAll(housing);
	}

	public void setResearch(List<Research> research) {
		this.research.clear();
		this.research.addAll(research);
	}

	public void setTroops(List<Troop> troops) {
		this.troops.clear();
		this.troops.addAll(troops);
	}

	public Housing findHousing(int housingId) {
		for (Housing h : getHousing()) {
			if (h.getId() == housingId) {
				return h;
			}
		}
		return null;
	}

	public Race getRace(int raceId) {

		for (Race r : getRaces()) {
			if (r.getId().intValue() == raceId) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Minutes = buildTime * destLevel^2 / (percent / 100). Percent is the race build value plus
	 * level times percent for each buildtime research, and a result at or below 0 becomes 1.
	 * Example: buildTime 10, destLevel 3 and percent 110 give 90 / 1.1, about 81.8 minutes.
	 */
	public Float calculateMinutesForBuild(Housing what, int destLevel, int raceId) {
		Race race = getRace(raceId);
		float result = what.getBuildTime() * 60;
		result *= (destLevel * destLevel);
		float percent = race.getBuild();
		for (Research r : getResearch()) {
			if ("building:buildtime".equals(r.getAffects())) {
				percent += getPlayerData().getResearchLevel((int) r.getId()) * r.getPercent();
			}
		}
		if (percent <= 0) {
			percent = 1;
		}
		return (result / (percent / 100)) / 60;
	}

	/**
	 * Seconds are buildTime * 60 * amount, split across caserns, where 0 caserns counts as 1 and
	 * is logged. The percent factor is floored at 0.1 and the result at half a minute. Example:
	 * buildTime 2, amount 30, 3 caserns and percent 120 give 1200 / 1.2 seconds, about 16.7
	 * minutes.
	 */
	public Float calculateMinutesForBuild(Troop what, int caserns, int amount, int raceId) {
		Race race = getRace(raceId);
		float result = what.getBuildTime() * 60;
		result *= amount;
		if (caserns == 0) {
			caserns = 1;
			Gdx.app.log("Urland", "caserns = 0");
		}
		result /= caserns;
		float percent = race.getTrain();
		for (Research r : getResearch()) {
			if ("building:traintime".equals(r.getAffects())) {
				percent += getPlayerData().getResearchLevel((int) r.getId()) * r.getPercent();
			}
		}

		percent /= 100;
		if (percent < 0.1) {
			percent = 0.1f;
		}
		result = (result / percent) / 60;
		if (result < 0.5) {
			result = 0.5f;
		}
		return result;
	}

	public WorldMap getMap() {
		return map;
	}

	public void setMap(WorldMap map) {
		this.map = map;
	}

	public Research findResearch(int requireId) {
		for (Research r : getResearch()) {
			if (r.getId() == requireId) {
				return r;
			}
		}
		return null;
	}

	public Recipe findRecipe(int requireId) {
		for (Recipe r : getRecipes()) {
			if (r.getId() == requireId) {
				return r;
			}
		}
		return null;
	}

	public Troop findTroop(Long troopid) {
		for (Troop r : getTroops()) {
			if (r.getId() == troopid) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Same shape as the housing build time, but percent also gains level * produceAmount from each
	 * building in the city grid whose housing produces research. Null rows and cells are skipped.
	 * Example: a level 4 building with produceAmount 5 adds 20.
	 */
	public float calculateMinutesForResearch(Research what, int destLevel, int raceId, BuiltHouse[][] cityBuildings) {
		Race race = this.getRace(raceId);
		float result = what.getBuildTime() * 60;
		result *= (destLevel * destLevel);
		float percent = race.getResearch();
		for (Research r : this.getResearch()) {
			if ("building:research".equals(r.getAffects())) {
				percent += getPlayerData().getResearchLevel((int) r.getId()) * r.getPercent();
			}
		}
		for (int i = 0; i < cityBuildings.length; i++) {
			if (cityBuildings[i] != null) {
				for (int j = 0; j < cityBuildings[i].length; j++) {
					if (cityBuildings[i][j] != null) {
						Housing h = this.findHousing(cityBuildings[i][j].getHousingId());
						if ("research".equals(h.getProduces())) {
							percent += (cityBuildings[i][j].getLevel() * h.getProduceAmount());
						}
					}
				}
			}
		}
		if (percent <= 0) {
			percent = 1;
		}
		return (result / (percent / 100)) / 60;
	}

	public int getMaxMoves() {
		return maxMoves;
	}

	public void setMaxMoves(int maxMoves) {
		this.maxMoves = maxMoves;
	}

	public void setAlliances(List<Alliance> alliances) {
		this.alliances = alliances;
	}
	
	public List<Alliance> getAlliances() {
		return alliances;
	}

	public Alliance findAlliance(int alliance) {
		for (Alliance a : getAlliances()) {
			if (a.getId() == alliance) {
				return a;
			}
		}
		return null;
	}

	public void setCampaigns(List<Campaign> campaigns) {
		this.campaigns = campaigns;
	}

	public List<Campaign> getCampaigns() {
		return campaigns;
	}
	
	public Campaign findCampaign(long id) {
		for(Campaign c : getCampaigns()) {
			if(c.getId() == id) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Outposts use their own texture. Other cities pick one of five images by the level thresholds
	 * 5, 15, 30 and 50, so level 15 gets the third.
	 */
	public String getCityTexture(Race race, City city) {
		if (city.isOutpost()) {
			return "data/outpost.png";
		}
		return city.getLevel() < 5 ? "data/cityMan1.png"
				: city.getLevel() < 15 ? "data/cityMan2.png" : city.getLevel() < 30 ? "data/cityMan3.png" : city.getLevel() < 50 ? "data/cityMan4.png" : "data/cityMan5.png";
	}

	/**
	 * slot holds a stat code in slot % 100 and a value of 2^(slot / 100). Codes 1 to 4 set one
	 * stat to that value, 11 sets all four to half of it, and 12 to 17 set pairs to half. Other
	 * codes, a null slot or a non-positive slot give all zeros. Example: 312 gives str and dex 4.
	 */
	public StatHolder getStoneStats(Long slot) {
		StatHolder result = new StatHolder();
		if (slot != null && slot > 0) {
			int what = (int) (slot % (long) 100);
			int val = (int) Math.pow(2, ((int) (slot / (long) 100)));
			switch (what) {
			case 1:
				result.setStr(val);
				break;
			case 2:
				result.setDex(val);
				break;
			case 3:
				result.setRec(val);
				break;
			case 4:
				result.setLife(val);
				break;
			case 11:
				result.setStr(val / 2);
				result.setDex(val / 2);
				result.setRec(val / 2);
				result.setLife(val / 2);
				break;
			case 12:
				result.setStr(val / 2);
				result.setDex(val / 2);
				break;
			case 13:
				result.setRec(val / 2);
				result.setLife(val / 2);
				break;
			case 14:
				result.setStr(val / 2);
				result.setRec(val / 2);
				break;
			case 15:
				result.setStr(val / 2);
				result.setLife(val / 2);
				break;
			case 16:
				result.setRec(val / 2);
				result.setDex(val / 2);
				break;
			case 17:
				result.setLife(val / 2);
				result.setDex(val / 2);
				break;
			}
		}
		return result;
	}

	public List<Recipe> getRecipes() {
		return recipes;
	}

	public void setRecipes(List<Recipe> recipes) {
		this.recipes = recipes;
	}

}
