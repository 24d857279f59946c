/*
 * Holds the id and name of one help group as plain fields.
 */
package de.belrivex.urland.pojo;

/**
 * Group of help topics.
 */
public class HelpGroup {
	protected String id;
	protected String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
