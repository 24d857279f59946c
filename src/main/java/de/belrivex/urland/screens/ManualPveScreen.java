/*
 * Runs a turn-based battle between the player's campaign troops and a quest's enemy forces, and
 * draws it. init, on the render thread, splits both armies into stacks of a common size, places
 * them in rows and scatters decoration. render runs the computer's turn by trying every
 * attacker/target pair, ends turns, then draws tiles, cursors, depth-sorted sprites and health
 * bars. A tap selects an own stack and then an enemy to attack; performAttack applies the losses.
 * switchPlayers flips the turn and reports a win or loss through the game callback. Battle logic
 * runs only while gameRunning is true; setValues sets it and started clears it.
 */
package de.belrivex.urland.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import de.belrivex.urland.UrLand;
import de.belrivex.urland.pojo.ActionTroop;
import de.belrivex.urland.pojo.CampaignMapQuest;
import de.belrivex.urland.pojo.MoveStrategy;
import de.belrivex.urland.pojo.RTSTroopAction;
import de.belrivex.urland.pojo.Troop;
import de.belrivex.urland.pojo.TroopAmount;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Serves as the screen and as a fallback input processor: the stage is added to the multiplexer
 * first, so its actors see touches before tap does.
 */
public class ManualPveScreen extends StagedScreen implements
		InputProcessor {

	/**
	 * Hero textures loaded on first request, keyed by id widened to long.
	 */
	Map<Long, Texture> heroCache = new HashMap<Long, Texture>();
	// the unit actions
	List<RTSTroopAction> troopActions = new LinkedList<RTSTroopAction>();
	/**
	 * Computer-side stacks; init replaces this list and the own-troop list as whole lists rather
	 * than editing them.
	 */
	List<RTSTroopAction> opponentActions = new LinkedList<RTSTroopAction>();
	// decoration objects;
	List<Image> decoList = new LinkedList<Image>();
	/**
	 * Starts true, and init flips it back if it is false, so each battle opens with the computer's
	 * turn.
	 */
	protected boolean opponentTurn = true;
	protected boolean gameRunning = false;
	/**
	 * Counts down every frame; while it is above zero neither side may act. It is set to 1 after
	 * loading and to 3 after each attack is issued.
	 */
	protected float animationTimer = 0;
	protected boolean loaded = false;
	/**
	 * Drives the frame shown by the animated cursor markers.
	 */
	protected float cursorTimer = 0;

	// The game
	public UrLand game;

	// The stage of this view.
	private Stage stage;

	// The input multiplexer to react to user input in the stage.
	private final InputMultiplexer inputMultiplexer;

	// The camera to this view.
	private final OrthographicCamera camera;
	SpriteBatch batch;
	private final ShapeRenderer shapeRenderer;

	public OrthographicCamera getCamera() {
		return camera;
	}

	@Override
	public Stage getStage() {
		return stage;
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		getStage().getViewport().update(width, height);
	}

	/**
	 * Red floating number that shows the losses of the last attack; alignment 1 centres it in its
	 * 64-pixel width.
	 */
	private final Label dmgLabel;

	public ManualPveScreen(UrLand game) {
		this.game = game;
		// Stage and camera both use a 480x600 world, so unprojected touches and drawn sprites
		// share one coordinate space.
		this.stage = new Stage(new StretchViewport(480, 600));
		inputMultiplexer = new InputMultiplexer();
		inputMultiplexer.addProcessor(stage);
		inputMultiplexer.addProcessor(this);

		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 600);

		batch = new SpriteBatch();
		shapeRenderer = new ShapeRenderer();
		dmgLabel = new Label("", new Label.LabelStyle(game.font, new Color(1, 0, 0,
				1)));
		dmgLabel.setWidth(64);
		dmgLabel.setAlignment(1);
		// Starts loading images early; init finishes the loading if it is still pending.
		if (!game.imageHolder.loaded())
			game.imageHolder.init();

	}

	public void setGame(UrLand game) {
		this.game = game;
	}

	private CampaignMapQuest mapQuest;
	private ActionTroop actionTroop;

	/**
	 * Percent bonuses applied as (100 + buff) / 100 in calcKillRate; rec and life help the
	 * player's stacks on defence, str and dex help them on attack.
	 */
	private double buffStr;
	private double buffDex;
	public double buffRec;
	public double buffLife;

	public CampaignMapQuest getMapQuest() {
		return mapQuest;
	}

	public ActionTroop getActionTroop() {
		return actionTroop;
	}

	/**
	 * Stores the quest and troop, then builds the armies in a runnable posted to the render
	 * thread, so the lists are swapped only after this call returns.
	 */
	public void init(final CampaignMapQuest cmq, final ActionTroop at) {
		this.mapQuest = cmq;
		this.actionTroop = at;
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {

				if (!game.imageHolder.loaded()) {
					game.imageHolder.finishLoading(game);
					// The shot sprite waits at x = -100; render draws it only when x is at least
					// 0.
					shot = new RTSTroopAction(ManualPveScreen.this, true);
					shot.setTroopType(-1);
					shot.setWidth(16);
					shot.setHeight(32);
					shot.setX(-100);
					loaded = true;
					animationTimer = 1f;
				} else {
					if (shot == null) {
						shot = new RTSTroopAction(ManualPveScreen.this, true);
						shot.setTroopType(-1);
						shot.setWidth(16);
						shot.setHeight(32);
						shot.setX(-100);
					}
					loaded = true;
					animationTimer = 1f;
				}

				List<RTSTroopAction> troops = new LinkedList<RTSTroopAction>();
				// dx is the number of units per stack. Enemy counts above 2000 raise it to 1000; a
				// player total above 20000 raises it to 10000, and one above 2000 sets it to 1000.
				// Otherwise the enemy-based value stays.
				int dx = 100;
				List<TroopAmount> l = game.getCallback().getCampaignTroops();
				if (cmq.getEnemyRanged() > 2000 || cmq.getEnemyMounted() > 2000
						|| cmq.getEnemyFoot() > 2000
						|| cmq.getEnemyMob1() > 2000
						|| cmq.getEnemyMob2() > 2000
						|| cmq.getEnemyMob3() > 2000
						|| cmq.getEnemyMob4() > 2000)
					dx = 1000;
				int total = 0;
				for (TroopAmount a : l) {
					total += a.getAmount();
				}
				if (total > 20000) {
					dx = 10000;
				} else if (total > 2000) {
					dx = 1000;
				}
				// For each enemy category: full stacks of dx, then one stack for the remainder.
				// For example, 2500 foot with dx 1000 gives stacks of 1000, 1000 and 500. The
				// order of the categories sets each stack's slot in addTroop.
				for (int i = 0; i < cmq.getEnemyFoot() / dx; i++) {
					addTroop(troops, 1, dx, null, true);
				}
				if (cmq.getEnemyFoot() % dx > 0)
					addTroop(troops, 1,
							(int) (cmq.getEnemyFoot() % dx), null, true);
				for (int i = 0; i < cmq.getEnemyMounted() / dx; i++) {
					addTroop(troops, 3, dx, null, true);
				}
				if (cmq.getEnemyMounted() % dx > 0)
					addTroop(troops, 3,
							(int) (cmq.getEnemyMounted() % dx), null, true);
				for (int i = 0; i < cmq.getEnemyRanged() / dx; i++) {
					addTroop(troops, 2, dx, null, true);
				}
				if (cmq.getEnemyRanged() % dx > 0)
					addTroop(troops, 2,
							(int) (cmq.getEnemyRanged() % dx), null, true);
				for (int i = 0; i < cmq.getEnemyMob1() / dx; i++) {
					addTroop(troops, -100, dx, null, true);
				}
				if (cmq.getEnemyMob1() % dx > 0)
					addTroop(troops, -100,
							(int) (cmq.getEnemyMob1() % dx), null, true);
				for (int i = 0; i < cmq.getEnemyMob2() / dx; i++) {
					addTroop(troops, -101, dx, null, true);
				}
				if (cmq.getEnemyMob2() % dx > 0)
					addTroop(troops, -101,
							(int) (cmq.getEnemyMob2() % dx), null, true);
				for (int i = 0; i < cmq.getEnemyMob3() / dx; i++) {
					addTroop(troops, -102, dx, null, true);
				}
				if (cmq.getEnemyMob3() % dx > 0)
					addTroop(troops, -102,
							(int) (cmq.getEnemyMob3() % dx), null, true);
				for (int i = 0; i < cmq.getEnemyMob4() / dx; i++) {
					addTroop(troops, -103, dx, null, true);
				}
				if (cmq.getEnemyMob4() % dx > 0)
					addTroop(troops, -103,
							(int) (cmq.getEnemyMob4() % dx), null, true);
				Gdx.app.log("Urland", troops.size() + " opponents");
				opponentActions = troops;

				// Player stacks keep the type and Troop record of their TroopAmount, so win and
				// loose can merge them back by those keys.
				List<RTSTroopAction> troops1 = new LinkedList<RTSTroopAction>();
				for (TroopAmount a : l) {
					for (int i = 0; i < a.getAmount() / dx; i++) {
						addTroop(troops1, a.getTroopType(), dx, a.getTroop(),
								false);
					}
					if (a.getAmount() % dx > 0)
						addTroop(troops1, a.getTroopType(),
								(int) (a.getAmount() % dx), a.getTroop(),
								false);
				}
				// Stored so that a full stack fills its whole health bar.
				resolution = dx;

				troopActions = troops1;
				Gdx.app.log("Urland", troops1.size() + " own troops");
				try {

					LinkedList<Image> decoLi = new LinkedList<Image>();
					Random r = new Random();
					// Between 30 and 49 decorations, placed on a grid of x 0..440 in steps of 40
					// and y 0..720 in steps of 80.
					int count = r.nextInt(20) + 30;
					String poss[];
					// Environments 0 and 3 get desert plants and rocks; every other value gets
					// only rocks.
					if (cmq.getEnvironment() == 0 || cmq.getEnvironment() == 3) {
						poss = new String[] { "cactus01", "cactus02",
								"cactus03", "cactus04", "weed01", "weed02",
								"weed03", "weed04", "weed05", "weed06",
								"rocks02", "rocks04", "rocks05", };
					} else if (cmq.getEnvironment() == 1) {
						poss = new String[] { "rocks01", "rocks02", "rocks03",
								"rocks04", "rocks05", };
					} else {
						poss = new String[] { "rocks01", "rocks02", "rocks03",
								"rocks04", "rocks05", };
					}
					for (int i = 0; i < count; i++) {
						Image im = game.getCityViewScreen().createDeco(
								poss[r.nextInt(poss.length)],
								r.nextInt(12) * 40, r.nextInt(10) * 80);
						im.setScale(.5f);
						decoLi.add(im);
					}
					decoList = decoLi;

					// Resets the used counters and returns the turn to the computer if a previous
					// battle ended on the player's turn.
					if (!opponentTurn)
						switchPlayers();
				} catch (Exception e) {
					Gdx.app.log("Urland", e.getMessage(), e);
				}

			}
		});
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
		getStage().act(delta);

		// The timer falls even before loading ends, so the 1-second delay set in init may already
		// have run out.
		animationTimer -= delta;
		// Frames with delta of 1 second or more skip the turn logic, so a long stall cannot
		// trigger a move.
		if (loaded && delta < 1) {
			if (gameRunning && opponentTurn && animationTimer <= 0) {
				List<RTSTroopAction> avail = new LinkedList<RTSTroopAction>();
				for (RTSTroopAction t : opponentActions) {
					// A stack can still act while used < health; performAttack sets used to health
					// + 1, which removes it for the rest of the turn.
					if (t.getHealth() > 0 && t.getUsed() < t.getHealth())
						avail.add(t);
				}
				if (avail.isEmpty()) {
					switchPlayers();
				} else {
					List<RTSTroopAction> posstarget = new LinkedList<RTSTroopAction>();
					for (RTSTroopAction t : troopActions) {
						if (t.getHealth() > 0)
							posstarget.add(t);
					}
					if (posstarget.isEmpty()) {
						switchPlayers();
					} else {
						// Tries every available attacker against every live player stack and keeps
						// the highest getValue; on a tie the first pair found stays.
						MoveStrategy ms = null;
						for (RTSTroopAction t : avail) {
							for (RTSTroopAction h : posstarget) {
								MoveStrategy s = new MoveStrategy("attack", t,
										h);
								if (ms == null || s.getValue(this) > ms.getValue(this)) {
									ms = s;
								}
							}
						}
						// If the chosen unit still has queued actions, nothing is issued and the
						// timer stays expired, so the choice is made again next frame.
						if (ms.getOurUnit().getActions().size == 0) {

							// The attacker moves to 32 above its target, while player attacks in
							// tap aim 32 below.
							ms.getOurUnit().setDx(ms.getHumanUnit().getX());
							ms.getOurUnit()
									.setDy(ms.getHumanUnit().getY() + 32);
							ms.getOurUnit().startAttack(this, ms.getHumanUnit());
							animationTimer = 3;
						}
					}
				}
			} else if (gameRunning && animationTimer <= 0) {

				// Player's turn: it ends once no own stack can act or no enemy stack is alive.
				// Enemy used counters were zeroed by switchPlayers, so for them the check means
				// only alive.
				boolean hasMovesLeft = false;
				boolean hasOppLeft = false;
				Iterator<RTSTroopAction> iter = troopActions.iterator();
				while (iter.hasNext()) {
					RTSTroopAction t = iter.next();
					hasMovesLeft |= t.getHealth() > 0
							&& t.getUsed() < t.getHealth();
				}
				iter = opponentActions.iterator();
				while (iter.hasNext()) {
					RTSTroopAction t = iter.next();
					hasOppLeft |= t.getHealth() > 0
							&& t.getUsed() < t.getHealth();
				}
				if (!hasMovesLeft || !hasOppLeft)
					switchPlayers();
			}
		}
		if (loaded) {
			batch.begin();
			if (mapQuest.getEnvironment() == 0) {
				// Tiles of 4x6 at 128 (512x768) and 3x4 at 160 (480x640) both cover the 480x600
				// view; other environment values draw no background.
				for (int i = 0; i < 4; i++) {
					for (int j = 0; j < 6; j++) {
						batch.draw(
								game.getCityViewScreen().backgrounds.get("sand"),
								i * 128, j * 128);
					}
				}
			} else if (mapQuest.getEnvironment() == 1) {
				for (int i = 0; i < 3; i++) {
					for (int j = 0; j < 4; j++) {
						batch.draw(
								game.getCityViewScreen().backgrounds
										.get("lava1"), i * 160, j * 160);
					}
				}
			} else if (mapQuest.getEnvironment() == 2) {
				for (int i = 0; i < 3; i++) {
					for (int j = 0; j < 4; j++) {
						batch.draw(
								game.getCityViewScreen().backgrounds
										.get("lava2"), i * 160, j * 160);
					}
				}
			} else if (mapQuest.getEnvironment() == 3) {
				for (int i = 0; i < 4; i++) {
					for (int j = 0; j < 6; j++) {
						batch.draw(
								game.getCityViewScreen().backgrounds
										.get("grass"), i * 128, j * 128);
					}
				}
			}
			whirlTimer += delta;
			cursorTimer += delta;
			// The whirl under the selected stack repeats every 2 seconds. Its size goes from 128
			// at t=0 to 28 at t=2, and its alpha from 1 to 0.
			while (whirlTimer > 2) {
				whirlTimer -= 2;
			}
			if (selected != null) {
				float midX = selected.getX() + selected.getWidth() / 2;
				float midY = (float) 4 + selected.getY() + selected.getHeight()
						/ 4;
				float wx = (float) 128 - whirlTimer / 2 * 100;
				float wy = wx;
				batch.setColor(1, 1, 1, 1 - whirlTimer / 2);
				batch.draw(game.imageHolder.whirl, midX - wx / 2, midY - wy / 2,
						wx, wy);
				batch.setColor(1, 1, 1, 1);
			}
			// Stacks that can still act get a marker: red for enemies, yellow for the selected own
			// stack, green for other own stacks.
			batch.setColor(1, 1, 1, 0.85f);
			Iterator<RTSTroopAction> iter = opponentActions.iterator();
			while (iter.hasNext()) {
				RTSTroopAction t = iter.next();
				if (t.getHealth() > 0 && t.getUsed() < t.getHealth()) {
					float midX = t.getX() + t.getWidth() / 2;
					float midY = t.getY() + t.getHeight() / 4;

					batch.draw(game.imageHolder.cursor_red
							.getKeyFrame(cursorTimer), midX - 20, midY - 10, 40, 30);
				}
			}
			iter = troopActions.iterator();
			while (iter.hasNext()) {
				RTSTroopAction t = iter.next();
				if (t.getHealth() > 0 && t.getUsed() < t.getHealth()) {
					float midX = t.getX() + t.getWidth() / 2;
					float midY = t.getY() + t.getHeight() / 4;
					if (selected == t) {
						batch.draw(game.imageHolder.cursor_yellow
								.getKeyFrame(cursorTimer), midX - 20, midY - 10,
								40, 30);
					} else {
						batch.draw(game.imageHolder.cursor_green
								.getKeyFrame(cursorTimer), midX - 20, midY - 10,
								40, 30);
					}
				}
			}
			batch.setColor(1, 1, 1, 1);
			List<Image> objects = new LinkedList<Image>();
			// The shot is sorted and drawn with the other sprites only while it is on screen.
			if (shot != null && shot.getX() >= 0)
				objects.add(shot);
			objects.addAll(decoList);
			objects.addAll(opponentActions);
			objects.addAll(troopActions);
			// higher objects first, so lower ones are drawn on top
			Collections.sort(objects, new Comparator<Image>() {
				@Override
				public int compare(Image o1, Image o2) {
					int i = -1;
					if (o1.getY() > o2.getY())
						i = -1;
					else if (o2.getY() > o1.getY())
						i = 1;
					else if (o1.getX() < o2.getX())
						i = -1;
					else if (o2.getX() < o1.getX())
						i = 1;
					else
						i = 0;
					return i;
				}
			});
			Iterator<Image> imageIter = objects.iterator();
			while (imageIter.hasNext()) {
				Image i = imageIter.next();
				// Troop sprites keep the batch colour as it stands; every other sprite is reset to
				// opaque white first.
				if (!(i instanceof RTSTroopAction))
					batch.setColor(1, 1, 1, 1);
				i.act(delta);
				i.draw(batch, 1f);

			}
			// The label starts with empty text, so nothing is drawn until the first attack.
			if (!dmgLabel.textEquals("")) {
				dmgLabel.act(delta);
				dmgLabel.draw(batch, 1f);
			}

			batch.end();

			// Health bars are drawn after batch.end because ShapeRenderer and SpriteBatch cannot
			// draw at the same time.
			shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
			shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

			imageIter = objects.iterator();
			while (imageIter.hasNext()) {
				Image i = imageIter.next();
				if (i instanceof RTSTroopAction) {
					// Green at half of a stack or more, olive at a quarter or more, else red. Bar
					// length is health * (width - 10) / resolution. With resolution 1000, a
					// 128-wide stack at 300 gets an olive 35.4-pixel bar. A 500-unit remainder
					// stack shows half a bar even when it is unharmed.
					if (((RTSTroopAction) i).getHealth() >= resolution / 2) {
						shapeRenderer.setColor(0, 1, 0, 0.7f);
					} else if (((RTSTroopAction) i).getHealth() >= resolution / 4) {
						shapeRenderer.setColor(0.5f, 0.5f, 0, 0.7f);
					} else
						shapeRenderer.setColor(1, 0, 0, 0.7f);
					shapeRenderer.rect(
							5 + i.getX(),
							i.getY() + i.getHeight() - 4,
							(((RTSTroopAction) i).getHealth() * (i.getWidth() - 10) / resolution),
							4);
				}

			}
			shapeRenderer.end();
		} else {
			batch.begin();
			
			// Until init has run, a waiting image and text fill the screen.
			game.getWaitingImage().getDrawable().draw(batch, 0, 0, 480, 600);
			game.font.draw(batch, "Loading...", 100, 50);
			batch.end();
		}
		getStage().draw();

	}

	/**
	 * Routes input through the multiplexer and halts battle logic until setValues runs; the stage
	 * is cleared on the render thread.
	 */
	public void started() {
		gameRunning = false;
		Gdx.input.setInputProcessor(inputMultiplexer);

		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {

				try {
					getStage().clear();
				} catch (Exception e) {
					Gdx.app.log("Urland", e.getMessage(), e);
				}

			}
		});
	}

	protected float whirlTimer;

	/**
	 * Lazy cache: the first request for an id loads data/hero/hero<id>.png, and later requests
	 * return the same Texture.
	 */
	public Texture getHeroImg(int id) {
		Texture t = null;
		if (heroCache.containsKey((long) id)) {
			t = heroCache.get((long) id);
		} else {
			t = new Texture(Gdx.files.internal("data/hero/hero" + id + ".png"));
			heroCache.put((long) id, t);
		}
		return t;
	}

	public RTSTroopAction shot;
	protected int resolution;

	/**
	 * Builds one stack whose health is its unit count. Without a Troop, it takes the first world
	 * troop of that type; the fixed mob types then replace it with set stats. An unknown type
	 * leaves the troop null and logs it.
	 */
	public void addTroop(List<RTSTroopAction> l, int troopType, int amount,
			Troop tr, boolean opponent) {
		RTSTroopAction r = new RTSTroopAction(this, !opponent);
		r.setAction("idle");
		r.setActionTimer(0f);
		r.setHealth(amount);
		r.setTroopType(troopType);
		if (tr == null) {
			for (Troop t : game.getCallback().getWorld().getTroops()) {
				if(t.getType() == troopType && tr==null) {
					tr = t;
				} else {
					Gdx.app.log("Urland", "Found troop type:" + t.getType());
				}
			}
			if (troopType == Troop.TYPE_MOB100) {
				tr = new Troop(Troop.TYPE_MOB100, 3, 3, 3, 3);
			} else if (troopType == Troop.TYPE_MOB101) {
				tr = new Troop(Troop.TYPE_MOB101, 4, 4, 2, 2);
			} else if (troopType == Troop.TYPE_MOB102) {
				tr = new Troop(Troop.TYPE_MOB102, 2, 2, 4, 4);
			} else if (troopType == Troop.TYPE_MOB104) {
				tr = new Troop(Troop.TYPE_MOB104, 7, 7, 10, 7);
			} else if (troopType == Troop.TYPE_MOB103) {
				tr = new Troop(Troop.TYPE_MOB103, 10, 10, 10, 10);
				if (troopType == Troop.TYPE_MOB103) {
					// This mob type is drawn at 128x128 instead of the default size.
					r.setHeight(128);
					r.setWidth(128);
				}
			}
			if(tr==null) {
				Gdx.app.log("Urland", "Unknown troop type:" + troopType);
			}
		}
		r.setTroop(tr);
		new Random();
		// place units in rows of eight, spreading out from the center
		int mx = l.size() % 8;
		// Example: the tenth stack (list size 9) has mx 1 and my 1, so x is 180; enemies get y 420
		// and own stacks y 90. Enemy rows go down from y 500 and face direction 6; own rows go up
		// from y 10 and face direction 2.
		int my = l.size() / 8;
		if (opponent) {
			r.setY(500 - my * 80);
			r.setDirection(6);
		} else {
			r.setY(my * 80 + 10);
			r.setDirection(2);
		}
		if (mx == 0) {
			r.setX(240);
		} else if (mx == 1) {
			r.setX(180);
		} else if (mx == 2) {
			r.setX(300);
		} else if (mx == 3) {
			r.setX(120);
		} else if (mx == 4) {
			r.setX(360);
		} else if (mx == 5) {
			r.setX(60);
		} else if (mx == 6) {
			r.setX(420);
		} else {
			// Slot 7 of each row goes to the left edge.
			r.setX(0);
		}

		l.add(r);

	}

	public void stopped() {
	}

	private RTSTroopAction selected;

	/**
	 * Clears the selection, zeroes every used counter and flips the turn. It then reports a loss
	 * if no own stack is alive and a win if no enemy stack is alive; both run if both sides are
	 * wiped out.
	 */
	public void switchPlayers() {
		selected = null;
		boolean hasHuman = false;
		boolean hasComp = false;
		Iterator<RTSTroopAction> iter = opponentActions.iterator();
		while (iter.hasNext()) {
			RTSTroopAction t = iter.next();
			t.setUsed(0);
			hasComp |= t.getHealth() > 0;
		}
		iter = troopActions.iterator();
		while (iter.hasNext()) {
			RTSTroopAction t = iter.next();
			t.setUsed(0);
			hasHuman |= t.getHealth() > 0;
		}
		if (opponentTurn)
			opponentTurn = false;
		else
			opponentTurn = true;
		if (!hasHuman)
			loose();
		if (!hasComp)
			win();
	}

	/**
	 * Totals the surviving enemy health per category. Any type that is not mounted or foot, mob
	 * types included, counts as ranged.
	 */
	private void loose() {
		Gdx.app.log("Urland", "Campaign lost");
		gameRunning = false;
		int enemyFoot = 0;
		int enemyRanged = 0;
		int enemyMounted = 0;
		for (RTSTroopAction t : opponentActions) {
			if (t.getTroopType() == Troop.TYPE_MOUNTED) {
				enemyMounted += t.getHealth();
			} else if (t.getTroopType() == Troop.TYPE_FOOT) {
				enemyFoot += t.getHealth();
			} else {
				enemyRanged += t.getHealth();
			}
		}
		List<TroopAmount> survive = new LinkedList<TroopAmount>();
		for (RTSTroopAction t : troopActions) {
			TroopAmount ta = null;
			// Own stacks are merged into one amount per troop type and troop id; dead stacks add
			// entries or amounts of 0.
			for (TroopAmount tr : survive) {
				if (tr.getTroopType() == t.getTroopType() && tr.getTroop().getId()==t.getTroop().getId()) {
					ta = tr;
					ta.setAmount((long) (ta.getAmount() + t.getHealth()));
				}
			}
			if (ta == null) {
				TroopAmount ta1 = new TroopAmount();
				ta1.setTroopType(t.getTroopType());
				ta1.setAmount((long) t.getHealth());
				ta1.setTroop(t.getTroop());
				survive.add(ta1);
			}
		}
		game.getCallback().manualPveResult(enemyFoot, enemyRanged, enemyMounted,
				survive);
	}

	private void win() {
		Gdx.app.log("Urland", "Campaign won");
		gameRunning = false;
		List<TroopAmount> survive = new LinkedList<TroopAmount>();
		for (RTSTroopAction t : troopActions) {
			TroopAmount ta = null;
			for (TroopAmount tr : survive) {
				if (tr.getTroopType() == t.getTroopType() && tr.getTroop().getId()==t.getTroop().getId()) {
					ta = tr;
					ta.setAmount((long) (ta.getAmount() + t.getHealth()));
				}
			}
			if (ta == null) {
				TroopAmount ta1 = new TroopAmount();
				ta1.setTroopType(t.getTroopType());
				ta1.setAmount((long) t.getHealth());
				ta1.setTroop(t.getTroop());
				survive.add(ta1);
			}
		}
		// A win reports no enemies left, along with the same merged survivors that loose reports.
		game.getCallback().manualPveResult(0, 0, 0, survive);
	}

	/**
	 * Starts the battle; the 3-second timer delays the computer's first move.
	 */
	public void setValues(double str, double dex, double rec, double life) {
		this.buffStr = str;
		this.buffDex = dex;
		this.buffRec = rec;
		this.buffLife = life;
		this.gameRunning = true;
		this.animationTimer = 3f;
	}

	/**
	 * Returns (attacker health*str / defender health*rec) times (attacker health*dex / defender
	 * health*life), each term scaled by its buff. With equal stats and no buffs, 100 against 100
	 * gives 1, and 50 against 100 gives 0.25.
	 */
	public float calcKillRate(RTSTroopAction ourUnit,
			RTSTroopAction humanUnit, float str, float dex,
			float buffRec, float buffLife) {
		float tk = ((ourUnit.getHealth() * ourUnit.getTroop().getStr() * (100 + str) / 100) /
				((humanUnit.getHealth() * humanUnit.getTroop().getRec() * (100 + buffRec) / 100)));
		tk = tk
				* ((ourUnit.getHealth() * ourUnit.getTroop().getDex() * (100 + dex) / 100) /
				((humanUnit.getHealth() * humanUnit.getTroop().getLife() * (100 + buffLife) / 100)));

		return tk;
	}

	public void performAttack(RTSTroopAction ourUnit,
			RTSTroopAction humanUnit) {
		// Three type pairings cut losses to 0.4x and the three reverse pairings raise them to
		// 1.6x; all other pairings use 1.
		float mult = 1f;
		selected = null;
		if ((ourUnit.getTroopType() == Troop.TYPE_MOUNTED && humanUnit
				.getTroopType() == Troop.TYPE_FOOT)
				|| (ourUnit.getTroopType() == Troop.TYPE_RANGED && humanUnit
						.getTroopType() == Troop.TYPE_MOUNTED)
				|| (ourUnit.getTroopType() == Troop.TYPE_FOOT && humanUnit
						.getTroopType() == Troop.TYPE_RANGED)) {
			mult = 0.4f;
		} else if ((ourUnit.getTroopType() == Troop.TYPE_MOUNTED && humanUnit
				.getTroopType() == Troop.TYPE_RANGED)
				|| (ourUnit.getTroopType() == Troop.TYPE_RANGED && humanUnit
						.getTroopType() == Troop.TYPE_FOOT)
				|| (ourUnit.getTroopType() == Troop.TYPE_FOOT && humanUnit
						.getTroopType() == Troop.TYPE_MOUNTED)) {
			mult = 1.6f;
		} else
			mult = 1f;
		float killRate;
		// A computer attacker gets no bonus, while the defending player stack gets its rec and
		// life buffs; a player attacker gets its str and dex buffs.
		if (!ourUnit.isHuman()) {
			killRate = calcKillRate(ourUnit, humanUnit, 0, 0, (float) buffRec,
					(float) buffLife);
		} else {
			killRate = calcKillRate(ourUnit, humanUnit, (float) buffStr,
					(float) buffDex, 0, 0);
		}
		// Losses are defender health * killRate * mult. For example, 50 attacking 100 with equal
		// stats kills 100 * 0.25 = 25 at mult 1.
		float killed = (humanUnit.getHealth() * killRate) * mult;

		// Marks the attacker as spent for this turn; switchPlayers resets it.
		ourUnit.setUsed((int) ourUnit.getHealth() + 1);

		dmgLabel.setX(humanUnit.getX());
		dmgLabel.setY(humanUnit.getY() + humanUnit.getHeight());
		dmgLabel.setText(Integer.toString((int) killed));
		dmgLabel.setColor(1, 0, 0, 1f);
		// The number rises 64 pixels and fades out over 1 second; the shown value is truncated to
		// an int.
		dmgLabel.addAction(Actions.parallel(Actions.moveBy(0, 64, 1),
				Actions.fadeOut(1)));

		humanUnit.setHealth(humanUnit.getHealth() - killed);
		// Health is clamped at 0, so an overkill never goes negative; a stack at 0 dies and any
		// other takes a hit.
		if (humanUnit.getHealth() < 0)
			humanUnit.setHealth(0);
		if (humanUnit.getHealth() <= 0)
			humanUnit.die();
		else
			humanUnit.getHit();

	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		Vector3 v = new Vector3(x, y, 0);
		// Converts window pixels to the 480x600 world; returning false lets other processors see
		// the touch too.
		v = getCamera().unproject(v);

		tap(v);
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	private void tap(Vector3 v) {
		// Taps count only on the player's turn, after the battle has started and the timer has run
		// out.
		if (!gameRunning || opponentTurn || animationTimer > 0) {
			Gdx.app.log("Urland", "gameRunning=" + gameRunning);
			Gdx.app.log("Urland", "opponent=" + opponentTurn);
			Gdx.app.log("Urland", "animationTimer=" + animationTimer);
			return;
		}
		boolean found = false;
		Iterator<RTSTroopAction> iter = troopActions.iterator();
		while (iter.hasNext()) {
			RTSTroopAction ta = iter.next();
			// A 5-pixel inset shrinks each hit box. If stacks overlap, the last match becomes
			// selected.
			if (ta.getHealth() > 0 && v.x >= ta.getX() + 5
					&& v.x <= ta.getX() + ta.getWidth() - 5
					&& v.y >= ta.getY() + 5
					&& v.y <= ta.getY() + ta.getHeight() - 5
					&& ta.getUsed() < ta.getHealth()) {
				selected = ta;
				found = true;
			}
		}
		RTSTroopAction target = null;
		// A tap that misses every own stack searches for an enemy target, but only if a stack is
		// already selected; tapping empty ground keeps the selection.
		if (!found && selected != null) {

			iter = opponentActions.iterator();
			while (iter.hasNext()) {
				RTSTroopAction ta = iter.next();
				if (ta.getHealth() > 0 && v.x >= ta.getX() + 5
						&& v.x <= ta.getX() + ta.getWidth() - 5
						&& v.y >= ta.getY() + 5
						&& v.y <= ta.getY() + ta.getHeight() - 5) {
					target = ta;
				}
			}
		}
		if (!found && selected != null && target != null) {
			
			selected.setDx(target.getX());
			// Aims 32 below the target, then locks input for 3 seconds while the attack plays.
			selected.setDy(target.getY()-32);
			selected.startAttack(this, target);
			animationTimer = 3f;
		}
	}
}
