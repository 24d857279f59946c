package de.belrivex.urland.pojo;

/**
 * Message from the server shown at start; action "event" or "traders" opens that window.
 */
public class ServerMsg {
	protected String title;
	protected String body;
	/**
	 * Setters store values as given; all three stay null until set, action included.
	 */
	protected String action;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
