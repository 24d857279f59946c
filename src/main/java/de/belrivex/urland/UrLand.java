/*
 * Holds the game's shared state in a single lazily created object that owns the asset manager,
 * font, music, saved settings and one lazily built instance of each screen, and it switches
 * between those screens through the delegate passed to setGame. The platform layer must call
 * setGame and setMain before create, because create shows the splash screen through the delegate
 * and readState writes the loaded account data into the callback. create queues a first pair of
 * assets and starts the music. initialize later loads the remaining atlases and textures on the
 * render thread and slices them into animations, and graphicsLoaded reports when that work is
 * done. Each start method stops whichever known screen is current, makes the target screen current
 * and calls its started hook, while settings go to a Base64 encoded JSON file through saveState
 * and come back through readState.
 */
package de.belrivex.urland;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Json;

import de.belrivex.urland.pojo.Campaign;
import de.belrivex.urland.pojo.Event;
import de.belrivex.urland.pojo.InternalMusic;
import de.belrivex.urland.pojo.PvpMapDefinition;
import de.belrivex.urland.screens.CampaignScreen;
import de.belrivex.urland.screens.CityViewScreen;
import de.belrivex.urland.screens.LuckyChestScreen;
import de.belrivex.urland.screens.ManualPveScreen;
import de.belrivex.urland.screens.MapScreen;
import de.belrivex.urland.screens.PvpScreen;
import de.belrivex.urland.screens.SplashScreen;
import de.belrivex.urland.screens.StoneKickerScreen;
import de.belrivex.urland.screens.WaitingScreen;
import de.belrivex.urland.screens.WheelScreen;
import de.belrivex.urland.screens.components.RTSImageHolder;
import de.belrivex.urland.util.MusicManager;
import de.belrivex.urland.util.PvpCommLinkInterface;
import de.belrivex.urland.util.SoundManager;

import java.util.Random;

/**
 * Central main class which uses the underlying Screens
 */
public class UrLand {

	/**
	 * Assigned both by getInstance and by setMain, so the object the platform layer configures
	 * becomes the shared instance.
	 */
	public static UrLand instance;

	private UrLand() {
	}

	public Skin getSkin() {
		return skin;
	}

	public UrLandDelegate getGame() {
		return game;
	}

	/**
	 * Creates the instance on the first call; later calls return the same object until setMain
	 * replaces it.
	 */
	public static UrLand getInstance() {
		if (UrLand.instance == null)
			UrLand.instance = new UrLand();
		return UrLand.instance;
	}

	public Animation getRainFloor() {
		return rainFloor;
	}

	public void setRainFloor(Animation rainFloor) {
		this.rainFloor = rainFloor;
	}

	public IMainCallback getCallback() {
		return callback;
	}

	/**
	 * Stores the same object as services and as callback, so the cast throws a ClassCastException
	 * if gs does not also implement IMainCallback. This must run before create, since readState
	 * and saveState go through the callback.
	 */
	public void setMain(IGoogleServices gs) {
		googleServices = gs;
		callback = (IMainCallback) gs;
		UrLand.instance = this;
	}

	private IGoogleServices googleServices;

	private IMainCallback callback;

	public I18NBundle msg;

	public final InternalMusic musicCampaign = new InternalMusic("music/campaign.ogg");
	public final InternalMusic musicMain1 = new InternalMusic("music/main1.ogg");
	public final InternalMusic musicMain2 = new InternalMusic("music/main2.ogg");
	public final InternalMusic musicMain3 = new InternalMusic("music/main3.ogg");
	public final InternalMusic musicMap = new InternalMusic("music/map.ogg");

	/**
	 * Built in create and first fired by startCityView; each track it starts gets the listener
	 * again, so main tracks keep following one another at random.
	 */
	private Music.OnCompletionListener mainCompletionListener;

	public RTSImageHolder imageHolder = new RTSImageHolder();

	/**
	 * True once create has made the batch, which is its first step.
	 */
	public boolean isCreated() {
		return batch != null;
	}

	public void create() {
		// The batch is made first so isCreated reports true for the rest of startup.
		batch = new SpriteBatch();
		// Switches the bundle to libGDX's simple {0}-style formatter instead of
		// java.text.MessageFormat, so patterns in the message bundle must follow that syntax.
		I18NBundle.setSimpleFormatter(true);
		msg = I18NBundle.createBundle(Gdx.files.internal("i18n/msg"));

		font = new BitmapFont();
		font.getRegion().getTexture()
				.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		manager = new AssetManager();

		// The splash screen is made current before any asset is loaded, so it shows while loading
		// goes on.
		game.setScreen(getSplashScreen());

		// Only queued here; both this image and the build atlas are actually loaded by
		// finishLoading inside initialize.
		manager.load("data/waiting.png", Texture.class);

		manager.load("data/build.atlas", TextureAtlas.class);

		// Registers the manager with Texture so managed textures loaded through it can be reloaded
		// after the graphics context is lost.
		Texture.setAssetManager(manager);
		// Needs the callback from setMain; the music and sound managers it sets volumes on are
		// created on demand.
		readState();
		skin = new Skin();

		// The campaign track loops from startup; the random main rotation begins only when
		// startCityView fires the listener.
		getMusicManager().play(musicCampaign, true);
		// picks a random main track each time the previous one finishes
		mainCompletionListener = new Music.OnCompletionListener() {

			@Override
			public void onCompletion(Music music) {
				// nextInt(3) yields 0, 1 or 2, one for each main track; for example 1 plays
				// musicMain2, and passing the listener along keeps the chain going.
				Random r = new Random();
				int index = r.nextInt(3);
				if (index == 0) {
					getMusicManager().play(musicMain1, mainCompletionListener);
				} else if (index == 1) {
					getMusicManager().play(musicMain2, mainCompletionListener);
				} else {
					getMusicManager().play(musicMain3, mainCompletionListener);
				}
			}

		};

		// signedin may already be true, or may have just been set from the saved state, and in
		// either case sign-in is requested again at startup.
		if (signedin) {
			getCallback().signIn();
		}

	}

	SpriteBatch batch;

	/**
	 * Builds the splash screen on demand; startCityView disposes it and clears the field, so a
	 * later call builds a new one.
	 */
	protected ScreenAdapter getSplashScreen() {
		if (splashScreen == null)
			splashScreen = new SplashScreen(this);
		return splashScreen;
	}

	protected UrLandDelegate game;

	public BitmapFont font;

	public Animation getWalk0() {
		return walk0;
	}

	public Animation getWalk1() {
		return walk1;
	}

	public Animation getWalk2() {
		return walk2;
	}

	public Animation getWalk3() {
		return walk3;
	}

	public Animation getWalk4() {
		return walk4;
	}

	public Animation getWalk5() {
		return walk5;
	}

	public Animation getWalk6() {
		return walk6;
	}

	public Animation getWalk7() {
		return walk7;
	}

	public Animation getDie0() {
		return die0;
	}

	public Animation getDie1() {
		return die1;
	}

	public Animation getDie2() {
		return die2;
	}

	public Animation getDie3() {
		return die3;
	}

	public Animation getDie4() {
		return die4;
	}

	public Animation getDie5() {
		return die5;
	}

	public Animation getDie6() {
		return die6;
	}

	public Animation getDie7() {
		return die7;
	}

	public Array<TextureAtlas.AtlasRegion> getIdles() {
		return idles;
	}

	public void startMainMenu() {
		callback.startUp();
	}

	public AssetManager manager;

	/**
	 * Overwrites the local file (append is false) with the Base64 encoding of data rather than the
	 * plain text.
	 */
	public void writeFile(String name, String data) {
		FileHandle file = Gdx.files.local(name);
		file.writeString(Base64Coder.encodeString(data), false);
		Gdx.app.log(UrLand.class.getSimpleName(), "saved to " + name);
	}

	/**
	 * Returns the decoded text, or an empty string when the file is missing or empty; readState
	 * treats that empty string as no saved state.
	 */
	public String readFile(String name) {
		FileHandle file = Gdx.files.local(name);
		if (file != null && file.exists()) {
			String content = file.readString();
			if (!content.isEmpty()) {
				Gdx.app.log(UrLand.class.getSimpleName(), "loaded " + name);
				return Base64Coder.decodeString(content);
			}
		}
		Gdx.app.log(UrLand.class.getSimpleName(), "could not load " + name);
		return "";
	}

	/**
	 * Set by readState; until then saveState writes nothing, so defaults present before loading
	 * never replace a saved file.
	 */
	private boolean stateLoaded = false;

	public void saveState() {
		if (!stateLoaded)
			return;
		// Also skipped while the server id is below 1, for example 0, so no file is written before
		// an account has a server.
		if (getCallback().getServerId() < 1)
			return;
		Json json = new Json();
		UrLandState state = new UrLandState();
		state.serverid = getCallback().getServerId();
		state.username = getCallback().getUsername();
		state.password = getCallback().getPassword();
		state.signedin = signedin;
		// The stored flag is the inverse of showTutorial: true in the file means the tutorial is
		// finished, and readState inverts it back.
		state.showTutorial = !showTutorial;
		state.musicVolume = getMusicManager().getVolume();
		state.soundVolume = getSoundManager().getVolume();
		state.facebookId = getFacebookId();
		state.facebookReminder = getFacebookReminder();
		writeFile("state.sav", json.toJson(state));
	}

	/**
	 * With no save file only showTutorial is set, to true; account data, volumes and the facebook
	 * fields keep their current values, so facebookReminder stays at 0.
	 */
	public void readState() {
		stateLoaded = true;
		Json json = new Json();
		String data = readFile("state.sav");
		if (data != null && !"".equals(data)) {
			UrLandState state = json.fromJson(UrLandState.class, data);
			callback.setServerId(state.serverid);
			callback.setUsername(state.username);
			callback.setPassword(state.password);
			// The OR keeps a sign-in already flagged in memory, so a stored false never clears it.
			signedin = signedin || state.signedin;
			// Inverts the stored flag back, matching the inversion in saveState.
			showTutorial = state.showTutorial ? false : true;
			getMusicManager().setVolume(state.musicVolume);
			getSoundManager().setVolume(state.soundVolume);
			facebookId = state.facebookId;
			facebookReminder = state.facebookReminder;
		} else {
			showTutorial = true;
		}
	}

	public void reward(String questname, String json) {

	}

	private Texture rainFloorTexture;
	private Animation rainFloor;

	private Texture cloud0;
	private Texture cloud1;
	private Texture cloud2;
	private Texture cloud3;
	private Texture cloud4;

	private Screen waitingScreen;

	private StoneKickerScreen stoneKickerScreen;

	/**
	 * Built once on first use and reused; isSplashScreen also compares against this field.
	 */
	public Screen getWaitingScreen() {
		if (waitingScreen == null)
			waitingScreen = new WaitingScreen(this);
		return waitingScreen;
	}

	public boolean signedin = false;

	protected LuckyChestScreen lcScreen = null;

	public void startWaiting() {
		game.setScreen(getWaitingScreen());
	}

	/**
	 * Becomes true once getCityViewScreen has run, which the first isCityView call also causes.
	 */
	public boolean isInitialized() {
		return cityViewScreen != null;
	}

	/**
	 * Values 1 to 4 pick the matching cloud; any other value, such as 0, 5 or a negative number,
	 * gives cloud0. All five are null until initialize's posted loader has run.
	 */
	public Texture getCloud(int type) {
		return type == 1 ? cloud1 : type == 2 ? cloud2 : type == 3 ? cloud3 : type == 4 ? cloud4
				: cloud0;
	}

	/**
	 * The first call queues the asset loading in initialize and builds the city screen. Because
	 * isCityView goes through here, any start method that checks for the city view triggers this.
	 */
	public CityViewScreen getCityViewScreen() {
		if (cityViewScreen == null) {
			initialize();
			cityViewScreen = new CityViewScreen(this);
		}
		return cityViewScreen;
	}

	public MapScreen getMapView() {
		if (mapScreen == null)
			mapScreen = new MapScreen(this);
		return mapScreen;
	}

	public LuckyChestScreen getLuckyChestScreen() {
		if (lcScreen == null)
			lcScreen = new LuckyChestScreen(this);
		return lcScreen;
	}

	public StoneKickerScreen getStoneKickerScreen() {
		if (stoneKickerScreen == null)
			stoneKickerScreen = new StoneKickerScreen(this);
		return stoneKickerScreen;
	}

	private CampaignScreen ccScreen = null;

	public CampaignScreen getCampaignScreen() {
		if (ccScreen == null)
			ccScreen = new CampaignScreen(this);
		return ccScreen;
	}

	private ManualPveScreen pveScreen = null;

	public ManualPveScreen getPveScreen() {
		if (pveScreen == null)
			pveScreen = new ManualPveScreen(this);
		return pveScreen;
	}

	private PvpScreen pvpScreen = null;

	public PvpScreen getPvpScreen() {
		if (pvpScreen == null)
			pvpScreen = new PvpScreen(this);
		return pvpScreen;
	}

	private WheelScreen wheelScreen = null;

	public WheelScreen getWheelScreen() {
		if (wheelScreen == null)
			wheelScreen = new WheelScreen(this);
		return wheelScreen;
	}

	/**
	 * Shared by the start methods: each isXView check goes through its screen's getter, except
	 * isPvpView, so a start method builds those screens if they are missing. Only the screen
	 * currently shown receives stopped. Music is left unchanged here.
	 */
	public void startWheelView() {
		if (isMapView()) {
			getMapView().stopped();
		}
		if (isCityView()) {
			getCityViewScreen().stopped();
		}
		if (isCampaignView()) {
			getCampaignScreen().stopped();
		}
		if (isStoneKickerView()) {
			getStoneKickerScreen().stopped();
		}
		if (isLuckyChestView()) {
			getLuckyChestScreen().stopped();
		}
		if (isPveView()) {
			getPveScreen().stopped();
		}
		if (isPvpView()) {
			getPvpScreen().stopped();
		}
		game.setScreen(getWheelScreen());
		getWheelScreen().setGame(this);
		getWheelScreen().started();
	}

	public void startCityView() {
		// Disposes the splash screen on the first entry into the city view and clears the field so
		// it is not disposed twice.
		if (splashScreen != null) {
			splashScreen.dispose();
			splashScreen = null;
		}
		if (isWheelView()) {
			getWheelScreen().stopped();
		}
		if (isMapView()) {
			getMapView().stopped();
		}
		if (isLuckyChestView()) {
			getLuckyChestScreen().stopped();
		}
		if (isCampaignView()) {
			getCampaignScreen().stopped();
		}
		if (isStoneKickerView()) {
			getStoneKickerScreen().stopped();
		}
		if (isPveView()) {
			getPveScreen().stopped();
		}
		if (isPvpView()) {
			getPvpScreen().stopped();
		}
		// Starts a random main track through the listener; the music argument is not used, and
		// create must have run first because it builds the listener.
		mainCompletionListener.onCompletion(null);
		game.setScreen(getCityViewScreen());
		getCityViewScreen().started();
	}

	public void startLuckyChestScreen() {
		if (isMapView()) {
			getMapView().stopped();
		}
		if (isWheelView()) {
			getWheelScreen().stopped();
		}
		if (isCityView()) {
			getCityViewScreen().stopped();
		}
		if (isCampaignView()) {
			getCampaignScreen().stopped();
		}
		if (isStoneKickerView()) {
			getStoneKickerScreen().stopped();
		}
		if (isPveView()) {
			getPveScreen().stopped();
		}
		if (isPvpView()) {
			getPvpScreen().stopped();
		}
		game.setScreen(getLuckyChestScreen());
		getLuckyChestScreen().setGame(this);
		getLuckyChestScreen().started();
	}

	public void startStoneKickerScreen() {
		if (isMapView()) {
			getMapView().stopped();
		}
		if (isWheelView()) {
			getWheelScreen().stopped();
		}
		if (isCityView()) {
			getCityViewScreen().stopped();
		}
		if (isCampaignView()) {
			getCampaignScreen().stopped();
		}
		if (isLuckyChestView()) {
			getLuckyChestScreen().stopped();
		}
		if (isPveView()) {
			getPveScreen().stopped();
		}
		if (isPvpView()) {
			getPvpScreen().stopped();
		}
		game.setScreen(getStoneKickerScreen());
		getStoneKickerScreen().setGame(this);
		getStoneKickerScreen().started();
	}

	/**
	 * Unlike the other checks it compares against getCityViewScreen(), so the first call creates
	 * the city screen and queues asset loading.
	 */
	public boolean isCityView() {
		return game.getScreen() == getCityViewScreen();
	}

	public boolean isMapView() {
		return getMapView() != null && game.getScreen() == mapScreen;
	}

	/**
	 * Reads the field directly, so this check never creates the PvP screen.
	 */
	public boolean isPvpView() {
		return pvpScreen != null && game.getScreen() == pvpScreen;
	}

	public boolean isWheelView() {
		return getWheelScreen() != null && game.getScreen() == wheelScreen;
	}

	public boolean isLuckyChestView() {
		return getLuckyChestScreen() != null && game.getScreen() == lcScreen;
	}

	public boolean isStoneKickerView() {
		return getStoneKickerScreen() != null && game.getScreen() == stoneKickerScreen;
	}

	public boolean isCampaignView() {
		return getCampaignScreen() != null && game.getScreen() == ccScreen;
	}

	public boolean isPveView() {
		return getPveScreen() != null && game.getScreen() == pveScreen;
	}

	public void startMapView() {
		if (isCityView()) {
			getCityViewScreen().stopped();
		}
		if (isWheelView()) {
			getWheelScreen().stopped();
		}
		if (isLuckyChestView()) {
			getLuckyChestScreen().stopped();
		}
		if (isCampaignView()) {
			getCampaignScreen().stopped();
		}
		if (isStoneKickerView()) {
			getStoneKickerScreen().stopped();
		}
		if (isPveView()) {
			getPveScreen().stopped();
		}
		if (isPvpView()) {
			getPvpScreen().stopped();
		}
		// Switches to the looping map track; any exception from playback is ignored so the screen
		// switch still happens.
		try {
			getMusicManager().play(musicMap, true);
		} catch (Exception e) {

		}
		game.setScreen(getMapView());
		getMapView().started();
	}

	public void centerMap(int x, int y) {
		getMapView().center(x, y);
	}

	/**
	 * Built on first call from its own Texture read straight from the file, apart from the copy
	 * create queues in the manager.
	 */
	public Image getWaitingImage() {
		if (waitingImage == null)
			waitingImage = new Image(new Texture(
					Gdx.files.internal("data/waiting.png")));
		return waitingImage;
	}

	public void setGame(UrLandDelegate game) {
		this.game = game;
	}

	/**
	 * Forwards the new size to the map, city, lucky chest, stone kicker, PvP, PvE and wheel
	 * screens, skipping any that are not built yet.
	 */
	public void resize(int width, int height) {
		if (mapScreen != null)
			mapScreen.resize(width, height);
		if (cityViewScreen != null)
			cityViewScreen.resize(width, height);
		if (lcScreen != null)
			lcScreen.resize(width, height);
		if (stoneKickerScreen != null)
			stoneKickerScreen.resize(width, height);
		if (pvpScreen != null)
			pvpScreen.resize(width, height);
		if (pveScreen != null)
			pveScreen.resize(width, height);
		if (wheelScreen != null)
			wheelScreen.resize(width, height);
	}

	/**
	 * Goes through getSplashScreen, so if the field is null, for example after startCityView
	 * disposed it, a new splash screen is built by this check.
	 */
	public boolean isSplashScreen() {
		return game.getScreen() == getSplashScreen()
				|| game.getScreen() == waitingScreen;
	}

	/**
	 * Posts the loading to the render thread and returns at once; fullyLoaded turns true only
	 * after the posted runnable has finished on a later frame.
	 */
	public void initialize() {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				manager.load("data/villwalk.pack", TextureAtlas.class);

				manager.load("data/villidle.pack", TextureAtlas.class);
				manager.load("data/villdie.pack", TextureAtlas.class);
				manager.load("data/protect.atlas", TextureAtlas.class);

				manager.load("data/aura.atlas", TextureAtlas.class);

				manager.load("data/rainfloor.png", Texture.class);

				manager.load("data/cloud0.png", Texture.class);
				manager.load("data/cloud1.png", Texture.class);
				manager.load("data/cloud2.png", Texture.class);
				manager.load("data/cloud4.png", Texture.class);
				manager.load("data/cloud3.png", Texture.class);

				// Blocks until every queued asset is loaded, including the image and build atlas
				// queued in create, so the get calls below find them ready.
				manager.finishLoading();

				buildAtlas = manager.get("data/build.atlas",
						TextureAtlas.class);
				// Uses every region of the build atlas at 0.25 s per frame in a loop; with 4
				// regions, for example, one cycle lasts 1 s.
				buildAnimation = new Animation(0.25f, buildAtlas.getRegions(),
						Animation.PlayMode.LOOP);

				walkAtlas = manager.get("data/villwalk.pack",
						TextureAtlas.class);

				idleAtlas = manager.get("data/villidle.pack",
						TextureAtlas.class);
				dieAtlas = manager.get("data/villdie.pack", TextureAtlas.class);

				protectAtlas = manager.get("data/protect.atlas",
						TextureAtlas.class);
				auraAtlas = manager
						.get("data/aura.atlas", TextureAtlas.class);
				// The walk atlas must hold at least 120 villager_walk regions. They are split into
				// 8 loops of 15 consecutive frames, for example walk1 uses 15 to 29, and at 0.1 s
				// per frame each loop lasts 1.5 s.
				Array<TextureAtlas.AtlasRegion> walks = walkAtlas.findRegions("villager_walk");
				walk0 = new Animation(0.1f, walks.get(0), walks.get(1),
						walks.get(2), walks.get(3), walks.get(4), walks.get(5),
						walks.get(6), walks.get(7), walks.get(8), walks.get(9),
						walks.get(10), walks.get(11), walks.get(12),
						walks.get(13), walks.get(14));
				walk0.setPlayMode(Animation.PlayMode.LOOP);
				walk1 = new Animation(0.1f, walks.get(15), walks.get(16),
						walks.get(17), walks.get(18), walks.get(19),
						walks.get(20), walks.get(21), walks.get(22),
						walks.get(23), walks.get(24), walks.get(25),
						walks.get(26), walks.get(27), walks.get(28),
						walks.get(29));
				walk1.setPlayMode(Animation.PlayMode.LOOP);
				walk2 = new Animation(0.1f, walks.get(30), walks.get(31),
						walks.get(32), walks.get(33), walks.get(34),
						walks.get(35), walks.get(36), walks.get(37),
						walks.get(38), walks.get(39), walks.get(40),
						walks.get(41), walks.get(42), walks.get(43),
						walks.get(44));
				walk2.setPlayMode(Animation.PlayMode.LOOP);
				walk3 = new Animation(0.1f, walks.get(45), walks.get(46),
						walks.get(47), walks.get(48), walks.get(49),
						walks.get(50), walks.get(51), walks.get(52),
						walks.get(53), walks.get(54), walks.get(55),
						walks.get(56), walks.get(57), walks.get(58),
						walks.get(59));
				walk3.setPlayMode(Animation.PlayMode.LOOP);
				walk4 = new Animation(0.1f, walks.get(60), walks.get(61),
						walks.get(62), walks.get(63), walks.get(64),
						walks.get(65), walks.get(66), walks.get(67),
						walks.get(68), walks.get(69), walks.get(70),
						walks.get(71), walks.get(72), walks.get(73),
						walks.get(74));
				walk4.setPlayMode(Animation.PlayMode.LOOP);
				walk5 = new Animation(0.1f, walks.get(75), walks.get(76),
						walks.get(77), walks.get(78), walks.get(79),
						walks.get(80), walks.get(81), walks.get(82),
						walks.get(83), walks.get(84), walks.get(85),
						walks.get(86), walks.get(87), walks.get(88),
						walks.get(89));
				walk5.setPlayMode(Animation.PlayMode.LOOP);
				walk6 = new Animation(0.1f, walks.get(90), walks.get(91),
						walks.get(92), walks.get(93), walks.get(94),
						walks.get(95), walks.get(96), walks.get(97),
						walks.get(98), walks.get(99), walks.get(100),
						walks.get(101), walks.get(102), walks.get(103),
						walks.get(104));
				walk6.setPlayMode(Animation.PlayMode.LOOP);
				walk7 = new Animation(0.1f, walks.get(105), walks.get(106),
						walks.get(107), walks.get(108), walks.get(109),
						walks.get(110), walks.get(111), walks.get(112),
						walks.get(113), walks.get(114), walks.get(115),
						walks.get(116), walks.get(117), walks.get(118),
						walks.get(119));
				walk7.setPlayMode(Animation.PlayMode.LOOP);
				// Idle frames are kept as a plain region array, not wrapped in an Animation.
				idles = idleAtlas.findRegions("villager_idle");

				// Needs at least 128 death regions, split into 8 runs of 16; at 0.08 s per frame a
				// run lasts 1.28 s, and NORMAL mode plays it once and holds the last frame.
				Array<TextureAtlas.AtlasRegion> die = dieAtlas
						.findRegions("villager_death");
				die0 = new Animation(0.08f, die.get(0), die.get(1), die.get(2),
						die.get(3), die.get(4), die.get(5), die.get(6),
						die.get(7), die.get(8), die.get(9), die.get(10),
						die.get(11), die.get(12), die.get(13), die.get(14),
						die.get(15));
				die0.setPlayMode(Animation.PlayMode.NORMAL);
				die1 = new Animation(0.08f, die.get(16), die.get(17),
						die.get(18), die.get(19), die.get(20), die.get(21),
						die.get(22), die.get(23), die.get(24), die.get(25),
						die.get(26), die.get(27), die.get(28), die.get(29),
						die.get(30), die.get(31));
				die1.setPlayMode(Animation.PlayMode.NORMAL);
				die2 = new Animation(0.08f, die.get(32), die.get(33),
						die.get(34), die.get(35), die.get(36), die.get(37),
						die.get(38), die.get(39), die.get(40), die.get(41),
						die.get(42), die.get(43), die.get(44), die.get(45),
						die.get(46), die.get(47));
				die2.setPlayMode(Animation.PlayMode.NORMAL);
				die3 = new Animation(0.08f, die.get(48), die.get(49),
						die.get(50), die.get(51), die.get(52), die.get(53),
						die.get(54), die.get(55), die.get(56), die.get(57),
						die.get(58), die.get(59), die.get(60), die.get(61),
						die.get(62), die.get(63));
				die3.setPlayMode(Animation.PlayMode.NORMAL);
				die4 = new Animation(0.08f, die.get(64), die.get(65),
						die.get(66), die.get(67), die.get(68), die.get(69),
						die.get(70), die.get(71), die.get(72), die.get(73),
						die.get(74), die.get(75), die.get(76), die.get(77),
						die.get(78), die.get(79));
				die4.setPlayMode(Animation.PlayMode.NORMAL);
				die5 = new Animation(0.08f, die.get(80), die.get(81),
						die.get(82), die.get(83), die.get(84), die.get(85),
						die.get(86), die.get(87), die.get(88), die.get(89),
						die.get(90), die.get(91), die.get(92), die.get(93),
						die.get(94), die.get(95));
				die5.setPlayMode(Animation.PlayMode.NORMAL);
				die6 = new Animation(0.08f, die.get(96), die.get(97),
						die.get(98), die.get(99), die.get(100), die.get(101),
						die.get(102), die.get(103), die.get(104), die.get(105),
						die.get(106), die.get(107), die.get(108), die.get(109),
						die.get(110), die.get(111));
				die6.setPlayMode(Animation.PlayMode.NORMAL);
				die7 = new Animation(0.08f, die.get(112), die.get(113),
						die.get(114), die.get(115), die.get(116), die.get(117),
						die.get(118), die.get(119), die.get(120), die.get(121),
						die.get(122), die.get(123), die.get(124), die.get(125),
						die.get(126), die.get(127));
				die7.setPlayMode(Animation.PlayMode.NORMAL);
				// Uses the first 16 regions of the aura atlas as a 1.28 s loop.
				Array<TextureAtlas.AtlasRegion> auras = auraAtlas.getRegions();
				aura = new Animation(0.08f, auras.get(0), auras.get(1),
						auras.get(2), auras.get(3), auras.get(4), auras.get(5),
						auras.get(6), auras.get(7), auras.get(8), auras.get(9),
						auras.get(10), auras.get(11), auras.get(12),
						auras.get(13), auras.get(14), auras.get(15));
				aura.setPlayMode(Animation.PlayMode.LOOP);

				rainFloorTexture = manager.get("data/rainfloor.png",
						Texture.class);
				// Cuts 20 frames of 10 by 7 pixels from the top row of the strip with left edges
				// at x = 0, 10, and so on up to 190; the first region uses the width-and-height
				// constructor, which starts at the origin. 20 frames at 0.03 s give 0.6 s, played
				// once.
				rainFloor = new Animation(0.03f, new TextureRegion(
						rainFloorTexture, 10, 7), new TextureRegion(
						rainFloorTexture, 10, 0, 10, 7), new TextureRegion(
						rainFloorTexture, 20, 0, 10, 7), new TextureRegion(
						rainFloorTexture, 30, 0, 10, 7), new TextureRegion(
						rainFloorTexture, 40, 0, 10, 7), new TextureRegion(
						rainFloorTexture, 50, 0, 10, 7), new TextureRegion(
						rainFloorTexture, 60, 0, 10, 7), new TextureRegion(
						rainFloorTexture, 70, 0, 10, 7), new TextureRegion(
						rainFloorTexture, 80, 0, 10, 7), new TextureRegion(
						rainFloorTexture, 90, 0, 10, 7), new TextureRegion(
						rainFloorTexture, 100, 0, 10, 7), new TextureRegion(
						rainFloorTexture, 110, 0, 10, 7), new TextureRegion(
						rainFloorTexture, 120, 0, 10, 7), new TextureRegion(
						rainFloorTexture, 130, 0, 10, 7), new TextureRegion(
						rainFloorTexture, 140, 0, 10, 7), new TextureRegion(
						rainFloorTexture, 150, 0, 10, 7), new TextureRegion(
						rainFloorTexture, 160, 0, 10, 7), new TextureRegion(
						rainFloorTexture, 170, 0, 10, 7), new TextureRegion(
						rainFloorTexture, 180, 0, 10, 7), new TextureRegion(
						rainFloorTexture, 190, 0, 10, 7));
				rainFloor.setPlayMode(Animation.PlayMode.NORMAL);

				cloud0 = manager.get("data/cloud0.png", Texture.class);
				cloud1 = manager.get("data/cloud1.png", Texture.class);
				cloud2 = manager.get("data/cloud2.png", Texture.class);
				cloud4 = manager.get("data/cloud4.png", Texture.class);
				cloud3 = manager.get("data/cloud3.png", Texture.class);

				// Set after every field above has been assigned, so a true value means all of them
				// are usable.
				fullyLoaded = true;
			}
		});
	}

	/**
	 * Written by initialize's runnable on the render thread and read through graphicsLoaded.
	 */
	public boolean fullyLoaded = false;

	/**
	 * Also requires the manager to report cloud3, the last texture taken from it, as loaded.
	 */
	public boolean graphicsLoaded() {
		return fullyLoaded && manager.isLoaded("data/cloud3.png");
	}

	private Animation walk0;
	private Animation walk1;
	private Animation walk2;
	private Animation walk3;
	private Animation walk4;
	private Animation walk5;
	private Animation walk6;
	private Animation walk7;
	private Animation die0;
	private Animation die1;
	private Animation die2;
	private Animation die3;
	private Animation die4;
	private Animation die5;
	private Animation die6;
	private Animation die7;

	private Array<TextureAtlas.AtlasRegion> idles;

	private MapScreen mapScreen = null;

	private Image waitingImage;

	private SplashScreen splashScreen;

	private TextureAtlas walkAtlas;

	private TextureAtlas idleAtlas;

	private TextureAtlas dieAtlas;

	public TextureAtlas protectAtlas;

	private TextureAtlas auraAtlas;

	public Animation aura;

	public TextureAtlas buildAtlas;

	public Animation buildAnimation;

	private CityViewScreen cityViewScreen;

	private Event luckyChest;

	public void setLuckyChest(Event luckyChest) {
		this.luckyChest = luckyChest;
	}

	protected Event stoneKicker;

	protected Skin skin;

	public Event getLuckyChest() {
		return luckyChest;
	}

	/**
	 * True means the tutorial should be shown; it is saved inverted.
	 */
	private boolean showTutorial;

	public boolean isShowTutorial() {
		return showTutorial;
	}

	public void setShowTutorial(boolean showTutorial) {
		this.showTutorial = showTutorial;
	}

	/**
	 * Returns false when the city screen does not exist yet. Otherwise it posts the tutorial setup
	 * to the render thread and returns true before that setup has run.
	 */
	public boolean initializeTutorial() {
		boolean initialized = false;
		if (cityViewScreen != null) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					cityViewScreen.initializeTutorial();
				}
			});
			initialized = true;
		} else {
			return false;
		}
		return initialized;
	}

	/**
	 * Clears the flag and saves, so the file records the tutorial as done, subject to saveState's
	 * own checks.
	 */
	public void setFinishedTutorial() {
		showTutorial = false;
		saveState();
	}

	private String facebookId;

	/**
	 * Saves at once; while the id is non-empty, getFacebookReminder reports 100.
	 */
	public void setFacebookId(String id) {
		facebookId = id;
		saveState();
	}

	public void setCampaign(Campaign campaign) {
		this.campaign = campaign;
	}

	public Campaign getCampaign() {
		return campaign;
	}

	/**
	 * Follows the shared start pattern and restarts the campaign track in a loop.
	 */
	public void startCampaignScreen() {
		if (isMapView()) {
			getMapView().stopped();
		}
		if (isWheelView()) {
			getWheelScreen().stopped();
		}
		if (isCityView()) {
			getCityViewScreen().stopped();
		}
		if (isLuckyChestView()) {
			getLuckyChestScreen().stopped();
		}
		if (isStoneKickerView()) {
			getStoneKickerScreen().stopped();
		}
		if (isPveView()) {
			getPveScreen().stopped();
		}
		if (isPvpView()) {
			getPvpScreen().stopped();
		}
		try {
			getMusicManager().play(musicCampaign, true);
		} catch (Exception e) {

		}
		game.setScreen(getCampaignScreen());
		getCampaignScreen().setGame(this);
		getCampaignScreen().started();
	}

	public void startPveScreen() {
		if (isMapView()) {
			getMapView().stopped();
		}
		if (isWheelView()) {
			getWheelScreen().stopped();
		}
		if (isCityView()) {
			getCityViewScreen().stopped();
		}
		if (isLuckyChestView()) {
			getLuckyChestScreen().stopped();
		}
		if (isStoneKickerView()) {
			getStoneKickerScreen().stopped();
		}
		if (isCampaignView()) {
			getCampaignScreen().stopped();
		}
		if (isPvpView()) {
			getPvpScreen().stopped();
		}
		try {
			getMusicManager().play(musicCampaign, true);
		} catch (Exception e) {

		}
		game.setScreen(getPveScreen());
		getPveScreen().setGame(this);
		getPveScreen().started();
	}

	private MusicManager musicManager;

	public MusicManager getMusicManager() {
		if (musicManager == null)
			musicManager = new MusicManager();
		return musicManager;
	}

	private SoundManager soundManager;

	public SoundManager getSoundManager() {
		if (soundManager == null)
			soundManager = new SoundManager();
		return soundManager;
	}

	public void setStoneKicker(Event event) {
		this.stoneKicker = event;
	}

	public Event getStoneKicker() {
		return stoneKicker;
	}

	public PvpCommLinkInterface getPvpCommLink() {
		return getCallback().getPvpCommLink();
	}

	/**
	 * After the switch, init receives the map definition before started is called, and
	 * setCallInit(true) comes last.
	 */
	public void startPvpScreen(PvpMapDefinition pvpMapDefinition) {
		if (isMapView()) {
			getMapView().stopped();
		}
		if (isWheelView()) {
			getWheelScreen().stopped();
		}
		if (isCityView()) {
			getCityViewScreen().stopped();
		}
		if (isLuckyChestView()) {
			getLuckyChestScreen().stopped();
		}
		if (isStoneKickerView()) {
			getStoneKickerScreen().stopped();
		}
		if (isCampaignView()) {
			getCampaignScreen().stopped();
		}
		if (isPveView()) {
			getPveScreen().stopped();
		}
		try {
			getMusicManager().play(musicCampaign, true);
		} catch (Exception e) {

		}
		game.setScreen(getPvpScreen());
		getPvpScreen().setGame(this);
		getPvpScreen().init(pvpMapDefinition);
		getPvpScreen().started();
		getPvpScreen().setCallInit(true);
	}

	public String getFacebookId() {
		return facebookId;
	}

	private int facebookReminder;

	/**
	 * Any non-empty id forces the value to 100 on each read, so saveState stores 100 for linked
	 * accounts.
	 */
	public int getFacebookReminder() {
		if (facebookId != null && !"".equals(facebookId))
			facebookReminder = 100;
		return facebookReminder;
	}

	public void setFacebookReminder(int i) {
		facebookReminder = i;
		saveState();
	}

	/**
	 * Counts down by one, saving each step, only while no id is set, and reminds when the result
	 * is 0 or less. A fresh state with 0 becomes -1 and reminds at once; after facebookReminded
	 * sets 20, the next 19 calls return false and the 20th, reaching 0, returns true.
	 */
	public boolean shouldFacebookRemind() {
		boolean remind = false;
		if (facebookId == null || "".equals(facebookId)) {
			setFacebookReminder(getFacebookReminder() - 1);
			if (getFacebookReminder() <= 0) {
				remind = true;
			}
		}
		return remind;
	}

	/**
	 * Restarts the countdown at 20 and saves it.
	 */
	public void facebookReminded() {
		facebookReminder = 20;
		setFacebookReminder(facebookReminder);
	}

	private Event wheel;

	private Campaign campaign;

	public void setWheel(Event event) {
		this.wheel = event;
	}

	public Event getWheel() {
		return wheel;
	}

	/**
	 * Same as startWheelView.
	 */
	public void startWheelScreen() {
		startWheelView();
	}

}
