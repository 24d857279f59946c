/*
 * Holds one server event as plain fields: what it shows, which kind it is, when it ends, and what
 * it needs and gives; nothing is computed or checked here.
 */
package de.belrivex.urland.pojo;

import java.util.Date;
import java.util.List;

/**
 * Server event (traders, lucky chest, stone kicker, wheel, tournaments); kind tells which.
 */
public class Event {
	protected Long id;
	protected String name;
	protected String description;
	protected String image;
	protected int kind;
	/**
	 * A boxed Long, so unlike kind it can be null when no extension is given.
	 */
	protected Long kindExtension;
	/**
	 * getEndDate returns this Date itself, not a copy, so a caller that changes it changes the
	 * event.
	 */
	protected Date endDate;
	/**
	 * A single EventReward, while rewards is a list; both are null until set.
	 */
	protected EventReward requirement;
	/**
	 * Has no default list, so getRewards returns null until setRewards is called.
	 */
	protected List<EventReward> rewards;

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

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public Long getKindExtension() {
		return kindExtension;
	}

	public void setKindExtension(Long kindExtension) {
		this.kindExtension = kindExtension;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public EventReward getRequirement() {
		return requirement;
	}

	public void setRequirement(EventReward requirement) {
		this.requirement = requirement;
	}

	public List<EventReward> getRewards() {
		return rewards;
	}

	public void setRewards(List<EventReward> rewards) {
		this.rewards = rewards;
	}
}
