package de.belrivex.urland.screens.components;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Image that shows the key frame of its animation for the time it has acted. Made from a texture
 * it has no animation and stays a still image.
 */
public class AnimatedImage extends Image {

	protected Animation animation;
	protected float stateTime = 0;
	protected boolean animating = true;
	private TextureRegionDrawable frame;

	public AnimatedImage(Animation animation) {
		super(animation.getKeyFrame(0));
		this.animation = animation;
		// Kept so that act swaps the region of this one drawable rather than making a new one each
		// frame.
		this.frame = (TextureRegionDrawable) getDrawable();
	}

	public AnimatedImage(Texture texture) {
		// No animation, so frame stays null; every use of frame checks animation first.
		super(texture);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (animation != null && animating) {
			stateTime += delta;
			frame.setRegion(animation.getKeyFrame(stateTime));
		}
	}

	/**
	 * Starts the animation over from its first frame.
	 */
	public void reset() {
		stateTime = 0;
		animating = true;
		if (animation != null)
			frame.setRegion(animation.getKeyFrame(stateTime));
	}

	/**
	 * True once an animation that does not loop has shown its last frame; never for a still image.
	 */
	public boolean isFinished() {
		return animation != null && animation.isAnimationFinished(stateTime);
	}

	/**
	 * Keeps the frame shown now.
	 */
	public void stopAnimation() {
		// stateTime stops too; only reset() sets animating again.
		animating = false;
	}
}
