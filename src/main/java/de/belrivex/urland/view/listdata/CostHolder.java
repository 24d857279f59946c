/*
 * Holds one cost line for display: an icon resource, a name, the required and owned amounts, and a
 * fulfilled flag with its matching flag image. The flag and the image are fixed in the
 * constructor. The setters change single fields only, so changing owns or required later does not
 * update fulfilled or the image.
 */
package de.belrivex.urland.view.listdata;

import de.belrivex.urland.android.R;

public class CostHolder {
	protected String description = "";
	protected int bitmap;
	protected String name;
	protected Long required, owns;
	protected boolean fulfilled = false;
	protected int fulfillmentImage;

	public CostHolder(int img, String name, long required, long owns) {
		this.bitmap = img;
		this.name = name;
		this.required = required;
		this.owns = owns;
		// Unfulfilled when fewer are owned than required or when the owned count is negative. For
		// example, required 5 with owns 3 gives flag_no, and owns 5 gives flag_ok.
		if (owns < required || owns < 0L) {
		    fulfilled = false;
		} else {
		    fulfilled = true;
		}
		if (fulfilled) {
		this.fulfillmentImage = R.drawable.flag_ok;
		} else {
		this.fulfillmentImage = R.drawable.flag_no;
		}
		
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getRequired() {
		return required;
	}

	public void setRequired(Long required) {
		this.required = required;
	}

	public Long getOwns() {
		return owns;
	}

	public void setOwns(Long owns) {
		this.owns = owns;
	}

	public boolean isFulfilled() {
		return fulfilled;
	}

	public void setFulfilled(boolean fulfilled) {
		this.fulfilled = fulfilled;
	}

	public int getBitmap() {
		return bitmap;
	}

	public void setBitmap(int bitmap) {
		this.bitmap = bitmap;
	}

	public int getFulfillmentImage() {
		return fulfillmentImage;
	}

	public void setFulfillmentImage(int fulfillmentImage) {
		this.fulfillmentImage = fulfillmentImage;
	}
	
}
