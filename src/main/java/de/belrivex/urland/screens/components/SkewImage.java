/*
 * Draws a texture region sheared sideways by a changeable skew factor, and animates that factor
 * with SkewToAction sequences so scenery sways. Each frame, draw reads the current skew. The
 * actions queued by animateWeather change it through setSkew, and each step starts from the value
 * the previous step left. The image name given at construction decides whether the stronger sway
 * patterns may run.
 */
package de.belrivex.urland.screens.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class SkewImage extends Image {

	private Affine2 affine = new Affine2();
	
	protected float skew = 0;
	
	protected boolean isAnimateable = false;
	
	protected Rectangle block;
	
	public float getSkew() {
		return skew;
	}

	public SkewImage(String image,TextureRegion textureRegion) {
		super(textureRegion);
		String imageName = image;
		
		// The name must be non-null. Only names with one of these prefixes get the stronger sway
		// patterns in animateWeather.
		isAnimateable = imageName.startsWith("weed") || imageName.startsWith("palm") || imageName.startsWith("bigtree") || imageName.startsWith("bush") || imageName.startsWith("hemp");
		
	}

	public void draw (Batch batch, float parentAlpha) {
		// Only an exact skew of 1 uses Image's own drawing. Every other value, including the
		// default 0, takes the affine path below.
		if(skew == 1f) {
			super.draw(batch, parentAlpha);
		}
		else {
			Color color = getColor();
			batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
			// Affine2 post-multiplies, so the shear acts in local coordinates before the
			// translation: a local point (x, y) lands at (getX() + skew*y, getY() + y). The bottom
			// edge stays put and the top shifts by skew*height; height 100 with skew -0.07 moves
			// it 7 units left. Scale, rotation and Image alignment are not applied.
			affine.setToTranslation(getX(), getY());

			affine.shear(skew, 0);
			// The cast holds for the TextureRegion given to the constructor. A drawable of another
			// type set later would throw ClassCastException.
			batch.draw(((TextureRegionDrawable)getDrawable()).getRegion(), getWidth(), getHeight(), affine);
		}
	}

	public void setSkew(float skew) {
		this.skew = skew;
	}
	
	/**
	 * Counts every attached action, so a queued delay also reports true.
	 */
	public boolean isAnimating(){
		return getActions().size>0;
	}

	/**
	 * Each call queues one random sway sequence or one pause for weather 0, 1 or 2; other values
	 * add nothing. The first branch needs one coin flip. Each later branch needs a further flip
	 * and an animateable image, except the second branch of weather 1. So a plain image in weather
	 * 0 sways half the time and otherwise pauses. For an animateable one the odds are 1/2, 1/4,
	 * 1/8, 1/16, leaving 1/16 for the pause. Every sequence ends back at skew 0.
	 */
	public void animateWeather(int weather) {
		if(weather == 0){
			if(MathUtils.randomBoolean()){
				addAction(Actions.sequence(SkewToAction.skewTo(-0.025f, 0.5f,Interpolation.sineOut),SkewToAction.skewTo(0, 0.5f,Interpolation.sine)));
			}
			else if(MathUtils.randomBoolean() && isAnimateable){
				addAction(Actions.sequence(SkewToAction.skewTo(-0.07f, 0.5f,Interpolation.sineOut),SkewToAction.skewTo(0.035f, 0.5f,Interpolation.sine),SkewToAction.skewTo(0, 0.5f,Interpolation.sine)));
			}
			else if(MathUtils.randomBoolean() && isAnimateable){
				addAction(Actions.sequence(SkewToAction.skewTo(-0.06f, 0.5f,Interpolation.sineOut),SkewToAction.skewTo(0.025f, 0.5f,Interpolation.sine),SkewToAction.skewTo(0, 0.5f,Interpolation.sine)));
			}
			else if(MathUtils.randomBoolean() && isAnimateable){
				addAction(Actions.sequence(SkewToAction.skewTo(-0.04f, 0.3f,Interpolation.sineOut),SkewToAction.skewTo(0.015f, 0.5f,Interpolation.sine),SkewToAction.skewTo(-0.025f, 0.5f,Interpolation.sine),SkewToAction.skewTo(0, 0.4f,Interpolation.sine)));
			}
			else {
				// A pause of 1 to 6 seconds; weather 1 uses 1 to 3 seconds instead.
				addAction(Actions.delay(1+MathUtils.random(5f)));
			}
		} else if(weather == 1){
			if(MathUtils.randomBoolean()){
				addAction(Actions.sequence(SkewToAction.skewTo(-0.025f, 0.5f,Interpolation.sineOut),SkewToAction.skewTo(0, 0.5f,Interpolation.sine)));
			}
			else if(MathUtils.randomBoolean()){
				addAction(Actions.sequence(SkewToAction.skewTo(-0.025f, 0.3f,Interpolation.sineOut),SkewToAction.skewTo(0.015f, 0.3f,Interpolation.sine),SkewToAction.skewTo(-0.025f, 0.3f,Interpolation.sineOut),SkewToAction.skewTo(0.015f, 0.3f,Interpolation.sine),SkewToAction.skewTo(0, 0.5f,Interpolation.sine)));
			}
			else if(MathUtils.randomBoolean() && isAnimateable){
				addAction(Actions.sequence(SkewToAction.skewTo(-0.1f, 0.5f,Interpolation.sineOut),SkewToAction.skewTo(-0.03f, 0.5f,Interpolation.sine),SkewToAction.skewTo(-0.1f, 0.5f,Interpolation.sineOut),SkewToAction.skewTo(0, 0.5f,Interpolation.sine)));
			}
			else if(MathUtils.randomBoolean() && isAnimateable){
				addAction(Actions.sequence(SkewToAction.skewTo(-0.06f, 0.5f,Interpolation.sineOut),SkewToAction.skewTo(0.015f, 0.5f,Interpolation.sine),SkewToAction.skewTo(-0.025f, 0.5f,Interpolation.sine),SkewToAction.skewTo(0, 0.5f,Interpolation.sine)));
			}
			else if(MathUtils.randomBoolean() && isAnimateable){
				addAction(Actions.sequence(SkewToAction.skewTo(-0.04f, 0.3f,Interpolation.sineOut),SkewToAction.skewTo(0.015f, 0.5f,Interpolation.sine),SkewToAction.skewTo(-0.025f, 0.5f,Interpolation.sine),SkewToAction.skewTo(0, 0.4f,Interpolation.sine)));
			}
			else {
				addAction(Actions.delay(1+MathUtils.random(2f)));
			}
		}  else if(weather == 2){
			if(MathUtils.randomBoolean()){
				addAction(Actions.sequence(SkewToAction.skewTo(-0.025f, 0.5f,Interpolation.sineOut),SkewToAction.skewTo(0, 0.5f,Interpolation.sine)));
			}
			else if(MathUtils.randomBoolean() && isAnimateable){
				addAction(Actions.sequence(SkewToAction.skewTo(-0.07f, 0.5f,Interpolation.sineOut),SkewToAction.skewTo(0.035f, 0.5f,Interpolation.sine),SkewToAction.skewTo(0, 0.5f,Interpolation.sine)));
			}
			else if(MathUtils.randomBoolean() && isAnimateable){
				addAction(Actions.sequence(SkewToAction.skewTo(-0.06f, 0.5f,Interpolation.sineOut),SkewToAction.skewTo(0.025f, 0.5f,Interpolation.sine),SkewToAction.skewTo(0, 0.5f,Interpolation.sine)));
			}
			else if(MathUtils.randomBoolean() && isAnimateable){
				addAction(Actions.sequence(SkewToAction.skewTo(-0.04f, 0.3f,Interpolation.sineOut),SkewToAction.skewTo(0.015f, 0.5f,Interpolation.sine),SkewToAction.skewTo(-0.025f, 0.5f,Interpolation.sine),SkewToAction.skewTo(0, 0.4f,Interpolation.sine)));
			}
			else {
				addAction(Actions.delay(1+MathUtils.random(5f)));
			}
		}
	}
	
	public Rectangle getBlock() {
		return block;
	}

	public void setBlock(Rectangle block) {
		this.block = block;
	}
}
