/*
 * Defines a housing building type. It holds an id, a server id, build time, max PC, max level, an
 * optional produced resource with its amount, a resource cost, requirements and a hidden flag.
 * setJson parses a JSON string to fill buildTime, maxPC, maxLevel and, when present, produces and
 * produceAmount. The individual setters can still override those values afterwards.
 */
package de.belrivex.urland.pojo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonValue;

import de.belrivex.urland.util.ValueFormatter;

import java.util.LinkedList;
import java.util.List;

public class Housing extends AbstractDetailable {
    protected long id;
    protected String json;
    private int buildTime;
    private int maxPC;
    private int maxLevel;
    private String produces;
    private int produceAmount;
    private ResourceCost resources;
    protected long serverId;
    /**
     * Starts as an empty list. getRequirements returns this same list, so callers add to it
     * directly.
     */
    protected List<Requirement> requirements = new LinkedList<>();
    private boolean hidden;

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

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int level) {
        this.maxLevel = level;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
        // "".equals handles null safely, so the order of the two checks does not matter. A null or
        // empty json leaves the parsed fields at their previous values.
        if (!"".equals(json) && json!=null)
            try {
                JsonValue j = ValueFormatter.fromJson(json);
                this.buildTime = j.getInt("buildTime");
                this.maxPC = j.getInt("maxPC");
                this.maxLevel = j.getInt("maxLevel");
                // produces is optional. produceAmount is read only alongside it, so without
                // produces both keep their previous values.
                if (j.has("produces")) {
                    this.produces = j.getString("produces");
                    this.produceAmount = j.getInt("produceAmount");
                }

            } catch (Exception e) {
                // Logs the raw json first, then the exception message together with the exception
                // itself.
                Gdx.app.log("Urland", "Error in JSON: "+json);
                Gdx.app.log("Urland", e.getMessage(), e);
            }
    }

    public ResourceCost getResources() {
        return resources;
    }

    public void setResources(ResourceCost resources) {
        this.resources = resources;
    }

    public int getBuildTime() {
        return buildTime;
    }

    public void setBuildTime(int buildTime) {
        this.buildTime = buildTime;
    }

    public int getMaxPC() {
        return maxPC;
    }

    public void setMaxPC(int maxPC) {
        this.maxPC = maxPC;
    }

    public String getProduces() {
        // Replaces a null value with "" and stores it, so every later call returns "" as well.
        if (produces == null)
            produces = "";

        return produces;
    }

    public void setProduces(String produces) {
        this.produces = produces;
    }

    public int getProduceAmount() {
        return produceAmount;
    }

    public void setProduceAmount(int produceAmount) {
        this.produceAmount = produceAmount;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }
}
