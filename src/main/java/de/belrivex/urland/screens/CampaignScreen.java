/*
 * Shows one map of the current campaign on a 480 by 600 stage, with a background image, quest
 * icons, the hero portrait and a top strip labelled with the campaign name and map number. started
 * installs input and posts a runnable that loads the player's campaign progress, loads all needed
 * textures, finds the troop action belonging to this campaign and calls updateQuests to rebuild
 * the icons. gotoMap switches to another map by resetting progress and calling started again.
 * render only clears the screen and advances and draws the stage.
 */
package de.belrivex.urland.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.ExternalFileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import de.belrivex.urland.UrLand;
import de.belrivex.urland.pojo.Action;
import de.belrivex.urland.pojo.ActionTroop;
import de.belrivex.urland.pojo.CampaignMap;
import de.belrivex.urland.pojo.CampaignMapQuest;
import de.belrivex.urland.pojo.City;
import de.belrivex.urland.pojo.Hero;
import de.belrivex.urland.pojo.PlayerCampaign;
import de.belrivex.urland.screens.components.StaminaViewer;
import de.belrivex.urland.util.FileLogic;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CampaignScreen extends StagedScreen {

	/**
	 * Portrait textures keyed by portrait id, so each hero image file is read only once across
	 * rebuilds.
	 */
	Map<Long, Texture> heroCache = new HashMap<Long, Texture>();

	/**
	 * The player's campaign troop action found in started; it is only ever assigned, never reset,
	 * and while it is null no hero is drawn.
	 */
	private ActionTroop actionTroop;

	private Texture background;

	private CampaignMap campaignMap;

	private Image hero;
	/**
	 * Position the hero image is placed at before its move action starts; both begin at 0.
	 */
	private int lastHeroX;
	private int lastHeroY;

	protected PlayerCampaign playerCampaign;

	/**
	 * Icons added by the last updateQuests, kept so the next rebuild can take them off the stage.
	 */
	protected List<Image> quests;

	UrLand game;

	private final Texture transback;
	/**
	 * Resolves file names against external storage; quest and background textures are loaded and
	 * later fetched under the same file name.
	 */
	private final AssetManager am;

	private Stage stage;
	private final InputMultiplexer inputMultiplexer;

	private final OrthographicCamera camera;

	SpriteBatch batch;

	private final Image img;

	private final Label posLabel;

	public CampaignScreen(UrLand game) {
		this.game = game;
		transback = new Texture(Gdx.files.internal("data/back.png")); //$NON-NLS-1$
		am = new AssetManager(new ExternalFileHandleResolver());
		// The stage works in 480 by 600 virtual units stretched to the window, so all positions
		// below use those units.
		stage = new Stage(new StretchViewport(480, 600));
		inputMultiplexer = new InputMultiplexer();
		inputMultiplexer.addProcessor(stage);

		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 600);
		batch = new SpriteBatch();

		img = new Image(transback);
		img.setX(0);
		img.setWidth(800);
		// The strip is 24 units tall at the top edge; with a stage height of 600 it sits at y 576.
		img.setY(stage.getHeight() - 24);
		img.setHeight(24);
		img.setColor(1, 1, 1, .5f);
		posLabel = new Label("Nothing selected", new Label.LabelStyle(game.font, new Color(1, 1, 1, 1)));
		posLabel.setX(160);
		posLabel.setY(stage.getHeight() - 21);
	}

	public CampaignMap getCampaignMap() {
		return campaignMap;
	}

	public OrthographicCamera getCamera() {
		return camera;
	}

	@Override
	public Stage getStage() {
		return stage;
	}

	public void stopped() {
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		// Keeps the stretch viewport matched to the new window size.
		getStage().getViewport().update(width, height);
	}

	public void setGame(UrLand game) {
		this.game = game;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		try {
			camera.update();
			batch.setProjectionMatrix(camera.combined);
		} catch (Exception ex) {
			Gdx.app.log("Urland", ex.getMessage(), ex);
		}

		// Acting before drawing advances the pulse, fade and hero move actions each frame.
		getStage().act(delta);
		getStage().draw();
	}

	public void started() {
		Gdx.input.setInputProcessor(inputMultiplexer);

		// The work runs later on the render thread, where textures can be created.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {

				try {
					// Clearing removes every actor, including the strip and label, so everything
					// is added back below.
					getStage().clear();
					playerCampaign = game.getCallback().getPlayerData().getPlayerCampaign(game.getCampaign().getId());
					// A hero id of 0 falls back to the campaign's hero, and a last map of 0 falls
					// back to map 1.
					if (playerCampaign.getHeroId() == 0L) {
						playerCampaign.setHeroId(game.getCampaign().getHero());
					}
					if (playerCampaign.getLastMap() == 0) {
						playerCampaign.setLastMap(1);
					}

					campaignMap = game.getCampaign().getMap(playerCampaign.getLastMap());
					Set<String> assets = new HashSet<String>();
					// Each quest image that is set is queued, then the background; finishLoading
					// blocks until all are loaded, which questImage relies on when it calls
					// am.get.
					for (CampaignMapQuest cmq : campaignMap.getQuests()) {
						if (cmq.getImg() != null && !"".equals(cmq.getImg()))
							am.load(FileLogic.getFilename(cmq.getImg()), Texture.class);
					}
					;
					am.load(FileLogic.getFilename(campaignMap.getImg()), Texture.class);
					am.finishLoading();
					try {
						background = am.get(FileLogic.getFilename(campaignMap.getImg()), Texture.class);
						Image img = new Image(background);
						img.setWidth(480);
						img.setHeight(600);
						stage.addActor(img);
					} catch (Exception e) {
						Gdx.app.log("Urland", e.getMessage(), e);
					}

					// Looks through every city's troop actions for a "campaign" action whose dx
					// equals this campaign's id; if several match, the last one wins.
					for (City city : game.getCallback().getPlayerData().getCities()) {
						for (Action action : city.getTroopActions()) {
							if (action.getAction().equals("campaign") && ((ActionTroop) action).getDx() == game.getCampaign().getId().intValue())
								actionTroop = (ActionTroop) action;
						}
					}
					updateQuests();
					// The singleton stamina viewer is re-attached because clear removed it.
					StaminaViewer.getInstance().setStage(stage);
					stage.addActor(StaminaViewer.getInstance());

					if (playerCampaign.getLastQuest() == 0)
						startMap();

					// Added last so the strip and label draw above the background and icons.
					stage.addActor(img);
					stage.addActor(posLabel);
				} catch (Exception e) {
					Gdx.app.log("Urland", e.getMessage(), e);
				}

			}
		});

	}

	public void startMap() {
		if (playerCampaign.getLastMap() > 1) {

		}
	}

	/**
	 * Needs campaignMap and playerCampaign set, which started does first.
	 */
	public void updateQuests() {
		try {
			throw new Exception("Updating Quests, lastquest = " + playerCampaign.getLastQuest());
		} catch (Exception e1) {
			try {
				if (quests == null)
					quests = new LinkedList<Image>();
				// Old icons are removed before rebuilding so repeated calls do not stack them.
				for (Image i : quests) {
					stage.getActors().removeValue(i, true);
				}
				;
				Set<Long> visQuest = new HashSet<Long>();
				int heroX = 0;
				int heroY = 0;
				for (final CampaignMapQuest cmq : campaignMap.getQuests()) {
					// Quests whose predecessor is not yet done are only shown as dark silhouettes
					if (cmq.getPreceding1() != 0 && ((playerCampaign.getLastQuest() < cmq.getPreceding1()) || playerCampaign.getLastQuest() <= 0)) {
						// A locked quest appears only if its predecessor was already drawn earlier
						// in this loop, so order in getQuests matters; locked icons are not added
						// to visQuest, so in a chain only the first locked quest shows.
						if (visQuest.contains(cmq.getPreceding1())) {
							Image i = questImage(cmq);
							i.setX(cmq.getX());
							i.setY(cmq.getY());
							i.setColor(0, 0, 0, 1);
							i.setTouchable(Touchable.enabled);
							i.addListener(new ClickListener() {
								@Override
								public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
									game.getCallback().showCampaignDialog(-1);
									return true;
								}
							});
							stage.addActor(i);
							quests.add(i);
						}
					} else {
						Image i = questImage(cmq);
						i.setX(cmq.getX());
						i.setY(cmq.getY());
						// Centre origin so the pulse scales around the icon's middle.
						i.setOrigin(i.getWidth() / 2, i.getHeight() / 2);
						// With lastQuest 3, quest 4 is open and pulses between 0.8 and 1.2 scale,
						// one cycle per second, while quest 2 fades out over 2 seconds unless
						// repeatable.
						if (cmq.isRepeatable() || !(playerCampaign.getLastQuest() >= cmq.getId())) {
							i.setTouchable(Touchable.enabled);
							i.addListener(new ClickListener() {
								@Override
								public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
									game.getCallback().showCampaignQuestDialog(cmq);
									return true;
								}
							});
							i.setScale(.8f, .8f);
							i.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, .5f, Interpolation.sine), Actions.scaleTo(.8f, .8f, .5f,
									Interpolation.sine))));
						} else {
							i.addAction(Actions.fadeOut(2));
						}
						;
						stage.addActor(i);
						visQuest.add(cmq.getId());
						quests.add(i);
					}
					if (cmq.getId() == playerCampaign.getLastQuest()) {
						// A quest at (100, 200) puts the hero target at (68, 232); if no quest
						// matches lastQuest, heroY stays 0 and the hero is skipped.
						heroX = cmq.getX() - 32;
						heroY = cmq.getY() + 32;
					}
				}
				if (actionTroop != null && heroY > 0) {
					if (hero != null) {
						stage.getActors().removeValue(hero, true);
						lastHeroX = heroX;
						lastHeroY = heroY;
					}
					// The portrait comes from the hero named by the troop action, drawn at 64 by
					// 64 and moved to the target over 2 seconds.
					Hero h = game.getCallback().getWorld().getPlayerData().getHero(actionTroop.getHero());
					hero = new Image(getHeroImg(h.getPortrait()));
					hero.setWidth(64);
					hero.setHeight(64);
					hero.setX(lastHeroX);
					hero.setY(lastHeroY);
					hero.addAction(Actions.moveTo(heroX, heroY, 2, Interpolation.sine));
					stage.addActor(hero);
				}
				// For example "Name (2 / 5)": map number over the campaign's map count.
				posLabel.setText(game.getCampaign().getName() + " (" + campaignMap.getNumber() + " / " + game.getCampaign().getMaps().size() + ")");

			} catch (Exception e) {
				Gdx.app.log("Urland", e.getMessage(), e);
			}

		}
	}

	public void gotoMap(int nextNumber) {
		// Same defaults as started, for when gotoMap runs before any start.
		if (playerCampaign == null) {
			playerCampaign = game.getCallback().getPlayerData().getPlayerCampaign(game.getCampaign().getId());
			if (playerCampaign.getHeroId() == 0) {
				playerCampaign.setHeroId(game.getCampaign().getHero());
			}
			if (playerCampaign.getLastMap() == 0) {
				playerCampaign.setLastMap(1);
			}
		}
		playerCampaign.setLastMap(nextNumber);
		// Progress on the new map restarts at quest 0, and the old hero image is dropped so none
		// carries over.
		playerCampaign.setLastQuest(0);
		if (hero != null)
			stage.getActors().removeValue(hero, true);
		hero = null;
		started();
	}

	private Image questImage(CampaignMapQuest cmq) {
		// Quests without an image get an empty Image; otherwise the texture must have been queued
		// in started, or am.get fails.
		if (cmq.getImg() == null || "".equals(cmq.getImg()))
			return new Image();
		return new Image(am.get(FileLogic.getFilename(cmq.getImg()), Texture.class));
	}

	public Texture getHeroImg(int id) {
		Texture t;
		// The int id is widened to long for the key, and a missing entry loads
		// data/hero/hero<id>.png from internal files.
		if (heroCache.containsKey((long) id)) {
			t = heroCache.get((long) id);
		} else {
			t = new Texture(Gdx.files.internal("data/hero/hero" + id + ".png"));
			heroCache.put((long) id, t);
		}
		return t;
	}

}
