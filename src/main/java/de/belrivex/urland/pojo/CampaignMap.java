/*
 * Holds one campaign map's id, image, score list, number and its quests, with plain getters and
 * setters for everything except the quest list.
 */
package de.belrivex.urland.pojo;

import java.util.LinkedList;
import java.util.List;

/**
 * One map of a campaign with its quests.
 */
public class CampaignMap {
	protected long id;
	protected String img;
	protected String scoreList;
	protected int number;
	/**
	 * Starts as an empty list and has no setter, so quests are added through getQuests, which
	 * returns this same live list; it is never null unless a subclass replaces it.
	 */
	protected List<CampaignMapQuest> quests = new LinkedList<CampaignMapQuest>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getScoreList() {
		return scoreList;
	}

	public void setScoreList(String scoreList) {
		this.scoreList = scoreList;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public List<CampaignMapQuest> getQuests() {
		return quests;
	}
}
