/*
 * Data holder for one research entry built on AbstractDetailable. It stores identifiers, a raw
 * JSON string, level and timing numbers, a resource cost and restriction flags. Apart from the
 * requirement list, which is created eagerly, these are plain getter and setter pairs with no
 * validation.
 */
package de.belrivex.urland.pojo;

import java.util.LinkedList;
import java.util.List;

public class Research extends AbstractDetailable {

    /**
     * Starts at 0, and its setter performs no range check.
     */
    protected int percent = 0;

    /**
     * serverId and id are separate values, each with its own accessor.
     */
    protected long serverId;
    protected long id;
    protected String json;

    protected int maxLevel;

    protected int buildTime;

    protected String kind;

    /**
     * Null until setResources is called. The getter returns the stored object itself, so changing
     * it affects this research; callers can use ResourceCost.clone to get an independent copy.
     */
    private ResourceCost resources;

    protected String affects;

    /**
     * Created empty here rather than null, and there is no setter. Callers fill and read the
     * returned live list in place, and one research can hold several requirements, even
     * duplicates.
     */
    protected List<Requirement> requirements = new LinkedList<Requirement>();
    private boolean hidden;
    private long raceRestriction;

    public List<Requirement> getRequirements() {
        return requirements;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public int getBuildTime() {
        return buildTime;
    }

    public void setBuildTime(int buildTime) {
        this.buildTime = buildTime;
    }

    public ResourceCost getResources() {
        return resources;
    }

    public void setResources(ResourceCost resources) {
        this.resources = resources;
    }

    public String getAffects() {
        return affects;
    }

    public void setAffects(String affects) {
        this.affects = affects;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setRaceRestriction(long raceRestriction) {
        this.raceRestriction = raceRestriction;
    }

    public long getRaceRestriction() {
        return raceRestriction;
    }
}
