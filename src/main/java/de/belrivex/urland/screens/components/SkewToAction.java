package de.belrivex.urland.screens.components;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/**
 * Animates the skew of a SkewImage from its value at start to a target value. The target must be a
 * SkewImage, or the casts throw.
 */
public class SkewToAction extends TemporalAction {

	/** The skew of the actor when the action is started. */
	private float startX;

	/** The target skew for the actor when the action is finished. */
	private float endX;

	protected void begin () {
		// The start value is read when the action begins, not when it is created, so chained
		// actions in a sequence continue smoothly from one another.
		startX = ((SkewImage)target).getSkew();
	}

	protected void update (float percent) {
		((SkewImage)target).setSkew(startX + (endX - startX) * percent);
	}

	public void setSkew (float x) {
		this.endX = x;
	}
	
	public float getSkew() {
		return endX;
	}

	/** Sets the skew to animate to, without duration. */
	static public SkewToAction skewTo (float skew) {
		return skewTo(skew, 0, null);
	}

	/** Sets the skew to animate to over time. */
	static public SkewToAction skewTo (float skew, float duration) {
		return skewTo(skew, duration, null);
	}

	/** Sets the skew to animate to over time with the given interpolation. */
	static public SkewToAction skewTo (float skew, float duration, Interpolation interpolation) {
		// The action comes from the scene2d pool, so every field must be set here to clear any
		// values left from earlier use.
		SkewToAction action = Actions.action(SkewToAction.class);
		action.setSkew(skew);
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		return action;
	}
	
}
