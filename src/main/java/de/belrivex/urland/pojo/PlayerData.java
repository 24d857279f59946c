/*
 * Holds one player's game state in memory: cities, heroes, buffs, research levels, campaign
 * progress and highscores, wearable items and alliance membership. The find and get-by-id lookups
 * scan their lists in order and return null when nothing matches. Research and highscore lookups
 * instead default to 0, and getPlayerCampaign creates a missing entry. A protection flag, derived
 * from the buffs, is copied onto every city.
 */
package de.belrivex.urland.pojo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PlayerData{
	protected Map<Integer, Integer> research = new HashMap<Integer, Integer>();
	/**
	 * Starts at -1 until setRaceId is called.
	 */
	protected int raceId=-1;
	/**
	 * Left null until setCities; clearActions, findCity, getLevel, getCityCount and setBuffs all
	 * iterate it, so it must be set first.
	 */
	protected List<City> cities;
	private List<Hero> heroes = new LinkedList<Hero>();
	private List<Buff> buffs = new LinkedList<Buff>();
	private List<PlayerCampaign> playerCampaigns;
	protected long premium;
	protected long timestamp;
	protected Map<Long, Long> campaignHigh= new HashMap<Long, Long>();
	protected int plombium;
	private List<WearableInventory> wearableInventory;
	private long giftTime;
	/**
	 * Derived in setBuffs from a "protect" buff; setCities copies it onto each new city, so a city
	 * list set after the buffs still matches.
	 */
	private boolean protection=false;
	private int alliance;
	private int allianceRank;

	
	
	public long getPremium() {
		return premium;
	}
	public void setPremium(long premium) {
		this.premium = premium;
	}
	public List<City> getCities() {
		return cities;
	}
	public void setCities(List<City> cities) {
		for (City c : cities) {
			c.setIsProtected(protection);
		}
		this.cities = cities;
	}
	public int getRaceId() {
		return raceId;
	}
	public void setRaceId(int raceId) {
		this.raceId = raceId;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public int getPlombium() {
		return plombium;
	}
	public void setPlombium(int plombium) {
		this.plombium = plombium;
	}
	
	public void clearActions() {
		for (City c : getCities()) {
			c.clearActions();
		}
	}
	public City findCity(int city) {
		for (City c : getCities()) {
			if (c.getId() == city) {
				return c;
			}
		}
		return null;
	}
	/**
	 * A research id that was never set reads as level 0.
	 */
	public int getResearchLevel(Integer researchId) {
		return research.containsKey(researchId)?research.get(researchId).intValue():0;
	}
	public void setResearchLevel(Integer researchId, Integer level) {
		research.put(researchId, level);
		
	}
	public void setGiftTime(long giftTime) {
		this.giftTime = giftTime;
	}
	public long getGiftTime() {
		return giftTime;
	}
	public Hero getHero(long id) {
		for (Hero h : getHeroes()) {
			if ( h.getId() == id) {
				return h;
			}
		}
		return null;
	}
	public List<Hero> getHeroes() {
		return heroes;
	}
	/**
	 * Compares each hero's city with the given id and returns a new list, empty when none match,
	 * so changing the result leaves heroes untouched.
	 */
	public List<Hero> getHeroesInCity(long city) {
		List<Hero> result = new LinkedList<Hero>();
		for (Hero h : getHeroes()) {
			if (h.getCity() == city) {
				result.add(h);
			}
		}
		
		return result;
	}
	public void setHeroes(List<Hero> h) {
		heroes = h;
		
	}
	public void setAlliance(int alliance) {
		this.alliance = alliance;
	}
	public int getAlliance() {
		return alliance;
	}
	public void setAllianceRank(int allianceRank) {
		this.allianceRank = allianceRank;
	}
	public int getAllianceRank() {
		return allianceRank;
	}
	/**
	 * Sets both membership and rank to 0, the same value an unset alliance holds.
	 */
	public void setNoAlliance() {
		
		alliance = 0;
		allianceRank = 0;
	}
	public void setWearableInventory(List<WearableInventory> wearableInventory) {
		this.wearableInventory = wearableInventory;
	}
	public List<WearableInventory> getWearableInventory() {
		return wearableInventory;
	}
	/**
	 * Finds the hero whose wear list holds the item id; heroes are checked in list order and the
	 * first match wins.
	 */
	public Hero getOwningHero(long id) {
		for (Hero h : heroes) {
			for (Long w : h.getWear()) {
				if (w.longValue() == id) {
					return h;
				}
			}
		}
		return null;
	}
	/**
	 * wearableInventory must be set and id non-null, since the loop and longValue() would
	 * otherwise throw.
	 */
	public WearableInventory findWearableInventory(Long id) {
		for (WearableInventory wi : getWearableInventory()) {
			if (wi.getId() == id.longValue()) {
				return wi;
			}
		}
		return null;
	}
	public void setBuffs(List<Buff> buffs) {
		// Any buff named "protect" turns protection on, and without one it is switched off, so
		// replacing the buffs can remove protection.
		boolean hasProtection= false;
		for (Buff buff : buffs) {
			if ("protect".equals(buff.getBuff())) {
				hasProtection = true;
			}
		}
		this.buffs = buffs;
		// Runs after the field is stored and pushes the flag to every city, so cities must already
		// be set.
		setProtection(hasProtection);
	}
	private void setProtection(boolean hasProtection) {
		protection = hasProtection;
		for (City c : getCities()) {
			c.setIsProtected(protection);
		}
	}
	public List<Buff> getBuffs() {
		return buffs;
	}
	/**
	 * Replaces every entry with the same id in place; a city whose id is not in the list is not
	 * added.
	 */
	public void putCity(City currentCity) {
		for (int i=0; i< getCities().size(); i++) {
			if (getCities().get(i).getId() == currentCity.getId()) {
				getCities().set(i, currentCity);
			}
		}
		
	}
	/**
	 * Sums the levels of all cities, outposts included; for example, cities at levels 3 and 5 give
	 * 8.
	 */
	public int getLevel() {
		int level=0;
		for (City c : cities) {
			level+=c.getLevel();
		}
		return level;
	}
	public void setPlayerCampaigns(List<PlayerCampaign> playerCampaigns) {
		this.playerCampaigns =  playerCampaigns;
		
		
	}
	public List<PlayerCampaign> getPlayerCampaigns() {
		return playerCampaigns;
	}
	public PlayerCampaign getPlayerCampaign(Long id) {
		// Creates the list lazily, so a player loaded without campaigns still gets a result.
		if (getPlayerCampaigns() == null) {
			setPlayerCampaigns(new LinkedList<PlayerCampaign>());
		}
		for (PlayerCampaign pc : getPlayerCampaigns()) {
			if (pc.getCampaignId() == id.longValue()) {
				return pc;
			}
		}
		// simulate initial playercampaign
		PlayerCampaign pc=new PlayerCampaign();
		// A campaign not yet started gets a fresh entry at map 0, quest 0, unfinished. It is
		// appended, so later calls with the same id return this same object.
		pc.setCampaignId(id);
		pc.setLastMap(0);
		pc.setLastQuest(0L);
		pc.setFinished(false);
		getPlayerCampaigns().add(pc);
		return pc;
	}
	public ActionTroop findActionForCampaign(Campaign campaign) {
		for (City c : getCities()) {
			for (Action a : c.getTroopActions()) {
				// Only troop actions named "campaign" whose dx equals the campaign id match; the
				// first one across all cities is returned.
				if (a instanceof ActionTroop && "campaign".equals(a.getAction()) && ((ActionTroop) a).getDx() == campaign.getId().longValue()) {
					return (ActionTroop)a;
				}
			}
		}
		return null;
	}
	/**
	 * Returns 0 for a campaign with no stored highscore.
	 */
	public Long getCampaignHighscore(Long id) {
		if (campaignHigh.containsKey(id)) {
			return campaignHigh.get(id);
		}
		return 0L;
	}
	public void setCampaignHigh(Long id, long newTotal) {
		campaignHigh.put(id, newTotal);
		
	}
	/**
	 * Counts only cities that are not outposts, so the result can be lower than
	 * getCities().size().
	 */
	public int getCityCount() {
		int count=0;
		for (City c : getCities()) {
			if (!c.isOutpost()) {
				count++;
			}
		}
		return count;
	}
}
