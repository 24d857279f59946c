/*
 * Data holder for a forge recipe, carrying inherited detail data from AbstractDetailable plus its
 * server id, raw JSON, build time, cost and requirements.
 */
package de.belrivex.urland.pojo;

import java.util.LinkedList;
import java.util.List;

/**
 * Forge recipe producing the item producedItemId from resources, with its requirements.
 */
public class Recipe extends AbstractDetailable {
	protected long id;
	protected long serverId;
	/**
	 * The JSON text is stored as given; nothing here parses it into the other fields.
	 */
	protected String json;
	protected int buildTime;
	protected long producedItemId;
	/**
	 * Null until setResources is called.
	 */
	protected ResourceCost resources;
	/**
	 * Created empty with each recipe and has no setter, so requirements are added to the list
	 * getRequirements returns, which is this very list.
	 */
	protected List<Requirement> requirements = new LinkedList<Requirement>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getServerId() {
		return serverId;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public int getBuildTime() {
		return buildTime;
	}

	public void setBuildTime(int buildTime) {
		this.buildTime = buildTime;
	}

	public long getProducedItemId() {
		return producedItemId;
	}

	public void setProducedItemId(long producedItemId) {
		this.producedItemId = producedItemId;
	}

	public ResourceCost getResources() {
		return resources;
	}

	public void setResources(ResourceCost resources) {
		this.resources = resources;
	}

	public List<Requirement> getRequirements() {
		return requirements;
	}
}
