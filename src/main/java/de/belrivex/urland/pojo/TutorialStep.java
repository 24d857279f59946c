/*
 * Data holder for one tutorial step: the text to show, the links to its neighbouring steps, and
 * where and at what angle an arrow is drawn.
 */
package de.belrivex.urland.pojo;

/**
 * Step of the city tutorial; next and previous 0 mean none, arrowX below 0 means no arrow.
 */
public class TutorialStep {
	protected String tutorialText;
	/**
	 * Both links default to 0, so a step whose neighbours were never set has neither next nor
	 * previous.
	 */
	protected int next;
	protected int previous;
	/**
	 * Defaults to 0, which is not below 0, so a new step counts as having an arrow until a
	 * negative value is set.
	 */
	protected int arrowX;
	protected int arrowY;
	protected int arrowRotation;

	public String getTutorialText() {
		return tutorialText;
	}

	public void setTutorialText(String tutorialText) {
		this.tutorialText = tutorialText;
	}

	public int getNext() {
		return next;
	}

	public void setNext(int next) {
		this.next = next;
	}

	public int getPrevious() {
		return previous;
	}

	public void setPrevious(int previous) {
		this.previous = previous;
	}

	public int getArrowX() {
		return arrowX;
	}

	public void setArrowX(int arrowX) {
		this.arrowX = arrowX;
	}

	public int getArrowY() {
		return arrowY;
	}

	public void setArrowY(int arrowY) {
		this.arrowY = arrowY;
	}

	public int getArrowRotation() {
		return arrowRotation;
	}

	public void setArrowRotation(int arrowRotation) {
		this.arrowRotation = arrowRotation;
	}
}
