package de.belrivex.urland.pojo;

import java.util.List;

/**
 * Item type; action tells what using it does (e.g. "give:wood"), content lists what a box holds
 * and json is that content as stored.
 */
public class Item extends AbstractDetailable {
	protected long id;
	protected long serverId;
	protected long amount;
	protected String action;
	protected String group;
	protected String json;
	/**
	 * Not derived from json: setJson leaves this unchanged, and it is null until setContent.
	 */
	protected List<ItemContent> content;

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

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public List<ItemContent> getContent() {
		return content;
	}

	public void setContent(List<ItemContent> content) {
		this.content = content;
	}
}
