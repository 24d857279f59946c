/*
 * Shows a damage or heal number that rises 128 pixels and fades out over 2 seconds, while act
 * counts the elapsed time for hasFinished.
 */
package de.belrivex.urland.pojo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import de.belrivex.urland.UrLand;

public class RTSDamageLabel extends Label {
	
	protected String label;
	protected float timer;
	protected boolean isHeal=false;

	public RTSDamageLabel(UrLand game, float x, float y, String dmg) {
		// A leading "-" marks a heal: it is drawn green and shown with "+", so "-15" becomes
		// "+15"; any other text is red.
		super("", new LabelStyle(game.font, dmg.startsWith("-")?new Color(0, 1, 0,1):new Color(1, 0, 0,1)));
		setWidth(64);
		setAlignment(Align.center);
		setX(x);
		setY(y);
		if (dmg.startsWith("-")) {
			isHeal=true;
			dmg="+"+dmg.substring(1);
		}		
		setText(dmg);
		addAction(Actions.parallel(Actions.moveBy(0, 128, 2), Actions.fadeOut(2)));
		timer=0;
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		timer += delta;
	}

	/**
	 * True once the label has acted for more than its 2 seconds.
	 */
	public boolean hasFinished() {
		return timer > 2;
	}

}
