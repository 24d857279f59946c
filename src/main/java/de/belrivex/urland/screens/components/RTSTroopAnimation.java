/*
 * Animated image that, after each animation step, centres itself on the bounds of the troop action
 * it follows; for example, troop x 100, width 50 and image width 30 give x 110.
 */
package de.belrivex.urland.screens.components;

import com.badlogic.gdx.graphics.g2d.Animation;

import de.belrivex.urland.pojo.RTSTroopAction;

public class RTSTroopAnimation extends AnimatedImage {

    private final RTSTroopAction troop;

    public RTSTroopAnimation(Animation animation, RTSTroopAction troop) {
        super(animation);

        this.troop = troop;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        this.setX(this.troop.getX() + this.troop.getWidth() / 2.0f - this.getWidth() / 2);
        this.setY(this.troop.getY() + this.troop.getHeight() / 2.0f - this.getHeight() / 2);
    }
}
