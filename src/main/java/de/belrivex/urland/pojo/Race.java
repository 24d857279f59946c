/*
 * Holds one playable race: its names, description, consumed resources, image and three percentage
 * values, as plain fields with no logic.
 */
package de.belrivex.urland.pojo;

/**
 * Playable race with its consumed resources and build, research and train percentages.
 */
public class Race {
	/**
	 * id is a nullable Long while serverId is a primitive long that defaults to 0; they are set
	 * separately.
	 */
	protected Long id;
	protected String name;
	protected long serverId;
	protected String description;
	/**
	 * Stored as a single string exactly as given; nothing here splits or checks it.
	 */
	protected String consumes;
	protected String image;
	/**
	 * build, research and train are stored as whole numbers; this class does not apply them to any
	 * duration.
	 */
	protected int build;
	protected int research;
	protected int train;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getConsumes() {
		return consumes;
	}

	public void setConsumes(String consumes) {
		this.consumes = consumes;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getBuild() {
		return build;
	}

	public void setBuild(int build) {
		this.build = build;
	}

	public int getResearch() {
		return research;
	}

	public void setResearch(int research) {
		this.research = research;
	}

	public int getTrain() {
		return train;
	}

	public void setTrain(int train) {
		this.train = train;
	}
}
