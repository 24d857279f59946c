/*
 * Mutable campaign description: identity, texts, prerequisites, race and level limits, hero,
 * completion state and its list of maps. Three getters turn a null boxed value into 0, and getMap
 * looks up a map by number. Maps can only be added through the list returned by getMaps, as there
 * is no setter for it.
 */
package de.belrivex.urland.pojo;

import java.util.ArrayList;
import java.util.List;

public class Campaign {

    protected Long id;

    protected String name;
    protected String img ;
    protected String description;
    /**
     * These boxed Longs start at 0, but a setter may store null; getPreceding1, getPreceding2 and
     * getRace map null back to 0, getMinLevel does not.
     */
    protected Long preceding1=0l;
    protected Long preceding2=0l;
    protected Long race = 0l;
    protected Long minLevel = 0l;
    protected String contentJson;
    protected String scoreList;
    protected long serverId;
    /**
     * Never replaced after construction; callers fill it through getMaps.
     */
    protected List<CampaignMap> maps = new ArrayList<>();

    public List<CampaignMap> getMaps() {
        return maps;
    }

    public String getContentJson() {
        return contentJson;
    }

    public void setContentJson(String contentJson) {
        this.contentJson = contentJson;
    }

    public String getScoreList() {
        return scoreList;
    }

    public void setScoreList(String scoreList) {
        this.scoreList = scoreList;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getPreceding1() {
        // The 0 here is boxed to a Long, so callers always receive a non-null value.
        return preceding1 == null?0:preceding1;
    }

    public void setPreceding1(Long preceding1) {
        this.preceding1 = preceding1;
    }

    public Long getPreceding2() {
        return  preceding2 == null?0:preceding2;
    }

    public void setPreceding2(Long preceding2) {
        this.preceding2 = preceding2;
    }

    public Long getRace() {
        return  race == null?0:race;
    }

    public void setRace(Long race) {
        this.race = race;
    }

    public Long getMinLevel() {
        // Can return null if setMinLevel was given null, unlike the other Long getters.
        return minLevel;
    }

    public void setMinLevel(Long minLevel) {
        this.minLevel = minLevel;
    }
    private long hero;

    public void setHero(long hero) {
        this.hero = hero;
    }

    public long getHero() {
        return hero;
    }
    private String heroName;

    public void setHeroName(String heroName) {
        this.heroName = heroName;
    }

    public String getHeroName() {
        return heroName;
    }
    /**
     * Starts false until setFinished(true) is called.
     */
    private boolean finished = false;

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Linear search for the first map whose number equals lastMap; when none matches it falls back
     * to the first map in the list, e.g. maps numbered 1 and 2 in that order with lastMap 5 return
     * map 1. An empty list makes get(0) throw IndexOutOfBoundsException.
     */
    public CampaignMap getMap(int lastMap) {
        CampaignMap map;
        for (CampaignMap campaignMap : getMaps()) {
            if (campaignMap.getNumber() == lastMap) {
                return campaignMap;
            }
        }
        map = getMaps().get(0);
        return map;
                
    }
    /**
     * Defaults to 100 until setMaxLevel runs.
     */
    private int maxLevel = 100;

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }



  
}
