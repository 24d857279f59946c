/*
 * Extends AnimatedImage, built from a texture or animation, with a caller-defined tag object that
 * is stored and returned as given.
 */
package de.belrivex.urland.screens.components;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;

public class TaggedImage extends AnimatedImage {

	protected Object tag;

	public TaggedImage(Texture texture) {
		super(texture);
	}
	public TaggedImage(Animation ani) {
		super(ani);
	}

	public Object getTag() {
		return tag;
	}
	public void setTag(Object tag) {
		this.tag = tag;
	}
}
