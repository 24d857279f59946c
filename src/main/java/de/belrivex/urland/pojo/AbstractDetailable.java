package de.belrivex.urland.pojo;

/**
 * Base of everything shown in a detail view: name, description and image. The description holds
 * one text; its first line is the short text and the whole text the long one.
 */
public abstract class AbstractDetailable implements IDetailable {
	protected String name;
	protected String description;
	protected String img;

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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * The description up to its first line break; null stays null.
	 */
	public String getShortDesc() {
		if (description == null) {
			return null;
		}
		// For example, "Sword\nSharp blade" gives "Sword"; text without a line break is returned
		// whole.
		int end = description.indexOf('\n');
		return end < 0 ? description : description.substring(0, end);
	}

	/**
	 * The long text still starts with the short text's line.
	 */
	public String getLongDesc() {
		return description;
	}
}
