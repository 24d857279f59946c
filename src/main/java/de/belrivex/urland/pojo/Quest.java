/*
 * Holds one quest of the player as plain fields with getters and setters; GoogleQuest extends it
 * without adding members, so both share this data.
 */
package de.belrivex.urland.pojo;

/**
 * Quest of the player; json holds the requirements as an array, or extra rewards as an object.
 */
public class Quest {
	/**
	 * Nullable Integer kept apart from id; it stays null until setInternalId is called.
	 */
	protected Integer internalId;
	protected long id;
	protected String name;
	protected long serverId;
	protected long taken;
	protected String description;
	protected String image;
	/**
	 * reward, reward2 and reward3 are three separate long fields; selectedReward is stored apart
	 * from them, and nothing here checks that it matches one of them.
	 */
	protected long reward;
	protected long reward2;
	protected long reward3;
	/**
	 * Defaults to 0 rather than null, so a fresh quest returns 0 from getSelectedReward;
	 * setSelectedReward can still store null.
	 */
	protected Long selectedReward = 0L;
	/**
	 * finished is a long while finishedAmount is an int; the two are set independently and neither
	 * updates the other.
	 */
	protected long finished;
	protected boolean visible;
	/**
	 * Defaults to an empty JSON array, so a new quest carries no requirements until setJson
	 * replaces it.
	 */
	protected String json = "[]";
	protected int finishedAmount;

	public Integer getInternalId() {
		return internalId;
	}

	public void setInternalId(Integer internalId) {
		this.internalId = internalId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getServerId() {
		return serverId;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public long getTaken() {
		return taken;
	}

	public void setTaken(long taken) {
		this.taken = taken;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public long getReward() {
		return reward;
	}

	public void setReward(long reward) {
		this.reward = reward;
	}

	public long getReward2() {
		return reward2;
	}

	public void setReward2(long reward2) {
		this.reward2 = reward2;
	}

	public long getReward3() {
		return reward3;
	}

	public void setReward3(long reward3) {
		this.reward3 = reward3;
	}

	public Long getSelectedReward() {
		return selectedReward;
	}

	public void setSelectedReward(Long selectedReward) {
		this.selectedReward = selectedReward;
	}

	public long getFinished() {
		return finished;
	}

	public void setFinished(long finished) {
		this.finished = finished;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public int getFinishedAmount() {
		return finishedAmount;
	}

	public void setFinishedAmount(int finishedAmount) {
		this.finishedAmount = finishedAmount;
	}
}
