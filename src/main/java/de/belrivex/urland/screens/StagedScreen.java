package de.belrivex.urland.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * Base of the game screens that show a scene2d stage. A subclass owns its stage and hands it out
 * through getStage; by default the stage is drawn on a black screen and follows window resizes.
 */
public abstract class StagedScreen implements Screen {

	/**
	 * Called again on every frame, resize and dispose, so it has to return the same stage each
	 * time.
	 */
	public abstract Stage getStage();

	@Override
	public void show() {
	}

	@Override
	public void render(float delta) {
		// Opaque black clear each frame, so nothing of the last frame shows where the stage draws
		// nothing.
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		getStage().act(delta);
		getStage().draw();
	}

	/**
	 * The pvp screen builds its stage later on the render thread, so it may not have one yet.
	 */
	@Override
	public void resize(int width, int height) {
		if (getStage() != null)
			getStage().getViewport().update(width, height);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void dispose() {
		if (getStage() != null)
			getStage().dispose();
	}
}
