/*
 * Wraps a particle effect as a scene2d actor so the effect moves, updates and draws with the
 * stage.
 */
package de.belrivex.urland.screens.components;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Actor that runs a particle effect at its position.
 */
public class ParticleEffectActor extends Actor {

	private final ParticleEffect effect;

	public ParticleEffectActor(ParticleEffect effect) {
		this.effect = effect;
	}

	public void start() {
		// Position is set before start so the first particles appear at the actor's place.
		effect.setPosition(getX(), getY());
		effect.start();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Copied on every act, so the effect follows actions that move the actor.
		effect.setPosition(getX(), getY());
		effect.update(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The effect draws with the batch as it stands; parentAlpha is not applied.
		effect.draw(batch);
	}
}
