/*
 * Draws a move counter at the stage's top right: a background texture, a translucent green fill
 * and a centred "moves / max" label. The fill is sized by current moves over the world's maximum,
 * both read from the game callback on each draw. One shared instance is kept in a static field. A
 * click in its hit area asks the callback to open the stamina dialog.
 */
package de.belrivex.urland.screens.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import de.belrivex.urland.IMainCallback;
import de.belrivex.urland.UrLand;

/**
 * Shows the remaining moves as a filled bar with a text label;
 * a click opens the stamina dialog.
 */
public class StaminaViewer extends Group {

	protected Texture bar;

	private static StaminaViewer instance;
	private final ShapeRenderer shapeRenderer;
	private final GlyphLayout layout = new GlyphLayout();
	
	private final IMainCallback callback;
	private final UrLand game;

	public StaminaViewer(UrLand game) {
		super();
		callback = game.getCallback();
		this.game = game;
		bar = new Texture(Gdx.files.internal("data/stamina.png"));

		// Todo:dispose
		shapeRenderer = new ShapeRenderer();

		setWidth(150);
		setHeight(27);

		setTouchable(Touchable.enabled);
		addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				performClick();
			}
		});

	}

	/**
	 * Creates the shared instance on the first call only and ignores later arguments. The
	 * no-argument getter returns null until this has run.
	 */
	public static StaminaViewer getInstance(UrLand callback) {
		if (instance == null)
			instance = new StaminaViewer(callback);

		return instance;
	}
	public static StaminaViewer getInstance() {
		return instance;
	}
	public void act(float delta) {
		super.act(delta);
	}

	public void draw(Batch batch, float parentAlpha) {
		if(getStage() == null) return;
		
		batch.draw(bar, getX(), getY(),getWidth(),getHeight());
		// ShapeRenderer cannot draw while the batch is active, so the batch is ended here. It is
		// begun again below, leaving it open as the caller expects.
		batch.end();

		shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());

		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		shapeRenderer.begin(ShapeType.Filled);
		shapeRenderer.setColor(0.4f, 1f, 0.4f, 0.6f);

		// The ratio is used unclamped. The fill spans the bar minus a 10-unit inset per side:
		// width 150 with 30 of 60 moves gives (150 - 20) * 0.5 = 65.
		float cw = (float)game.getCallback().getMoves() / (float)game.getCallback().getWorld().getMaxMoves();
		shapeRenderer.rect(getX()+10,getY()+6,(getWidth()-20) * cw,getHeight()-12);
		shapeRenderer.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);

		batch.begin();
		
		String tx = Integer.toString(game.getCallback().getMoves()) + " / " + game.getCallback().getWorld().getMaxMoves();
		layout.setText(game.font,tx);
		game.font.draw(batch,tx,getX() + getWidth()/2 - layout.width/2,getY() + 20);
	}

	@Override
	public void setStage(Stage stage) {
		super.setStage(stage);
		if(stage != null) {
			// Runs on attach and pins the bar 20 units from the right edge and 50 below the top.
			setX(getStage().getWidth() - getWidth() - 20);
			setY(getStage().getHeight() - 50);
		}
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		Actor a = super.hit(x, y, touchable);
		// In local coordinates, when touchable hits are requested, a strip of the actor's height
		// just below its origin also counts as this actor.
		if(x >= 0 && x <= getWidth()) {
			if(y > -getHeight() && y <= 0 && touchable) {
				a = this;
			}
		}
		return a;
	}

	public void performClick() {
		game.getCallback().openStaminaDialog();
	}
}
