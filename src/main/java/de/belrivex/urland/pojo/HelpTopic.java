/*
 * Holds one help question's id, name and answer as plain strings, with nothing derived or
 * validated.
 */
package de.belrivex.urland.pojo;

/**
 * Help question with its answer.
 */
public class HelpTopic {
	protected String id;
	protected String name;
	protected String answer;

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

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
