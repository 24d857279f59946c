/*
 * Keeps one UrLand game and its libGDX view per launcher, together with twelve per-world DAOs that
 * are opened in onCreate and closed in onDestroy. Startup is a chain of callbacks. startUp fetches
 * the server list, then either the world picker returns through onActivityResult or register runs
 * directly. After that come login, content, player and inventory, and finally the city view
 * starts. Response handlers turn the server's JSON into pojos, store content rows tagged with the
 * server id, queue missing images, and push refreshes to CityViewActivity on its UI thread or
 * through Gdx.app.postRunnable. Most game callbacks are forwarded to the CityViewActivity
 * singleton, so they expect that activity to exist.
 */
package de.belrivex.urland.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;

import de.belrivex.urland.IGoogleServices;
import de.belrivex.urland.IMainCallback;
import de.belrivex.urland.UrLand;
import de.belrivex.urland.UrLandDelegate;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.communication.CommunicationHandler;
import de.belrivex.urland.communication.LoginRequest;
import de.belrivex.urland.communication.SecureBaseCommunication;
import de.belrivex.urland.communication.pvp.PvpCommLink;
import de.belrivex.urland.data.CampaignDAO;
import de.belrivex.urland.data.DataCacheDAO;
import de.belrivex.urland.data.GenericDAO;
import de.belrivex.urland.data.HousingDAO;
import de.belrivex.urland.data.ItemDAO;
import de.belrivex.urland.data.MessageDAO;
import de.belrivex.urland.data.QuestDAO;
import de.belrivex.urland.data.RaceDAO;
import de.belrivex.urland.data.RecipeDAO;
import de.belrivex.urland.data.ResearchDAO;
import de.belrivex.urland.data.TroopDAO;
import de.belrivex.urland.data.WearDAO;
import de.belrivex.urland.data.WearSetDAO;
import de.belrivex.urland.pojo.Action;
import de.belrivex.urland.pojo.ActionFactory;
import de.belrivex.urland.pojo.ActionIncoming;
import de.belrivex.urland.pojo.ActionTask;
import de.belrivex.urland.pojo.ActionTroop;
import de.belrivex.urland.pojo.Alliance;
import de.belrivex.urland.pojo.AllianceBuff;
import de.belrivex.urland.pojo.Buff;
import de.belrivex.urland.pojo.BuiltHouse;
import de.belrivex.urland.pojo.Campaign;
import de.belrivex.urland.pojo.CampaignMap;
import de.belrivex.urland.pojo.CampaignMapQuest;
import de.belrivex.urland.pojo.ChatMessage;
import de.belrivex.urland.pojo.City;
import de.belrivex.urland.pojo.CityAccessoire;
import de.belrivex.urland.pojo.CityMap;
import de.belrivex.urland.pojo.Event;
import de.belrivex.urland.pojo.EventReward;
import de.belrivex.urland.pojo.GoogleQuest;
import de.belrivex.urland.pojo.Hero;
import de.belrivex.urland.pojo.HeroSkill;
import de.belrivex.urland.pojo.Housing;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.pojo.Message;
import de.belrivex.urland.pojo.Offer;
import de.belrivex.urland.pojo.PlayerCampaign;
import de.belrivex.urland.pojo.PlayerData;
import de.belrivex.urland.pojo.Quest;
import de.belrivex.urland.pojo.Race;
import de.belrivex.urland.pojo.Recipe;
import de.belrivex.urland.pojo.Requirement;
import de.belrivex.urland.pojo.Research;
import de.belrivex.urland.pojo.ResourceCost;
import de.belrivex.urland.pojo.ServerMsg;
import de.belrivex.urland.pojo.SkillType;
import de.belrivex.urland.pojo.StatHolder;
import de.belrivex.urland.pojo.Troop;
import de.belrivex.urland.pojo.TroopAmount;
import de.belrivex.urland.pojo.TutorialStep;
import de.belrivex.urland.pojo.UrlandServer;
import de.belrivex.urland.pojo.Villager;
import de.belrivex.urland.pojo.Wearable;
import de.belrivex.urland.pojo.WearableInventory;
import de.belrivex.urland.pojo.WearableSet;
import de.belrivex.urland.pojo.World;
import de.belrivex.urland.pojo.WorldMap;
import de.belrivex.urland.stubs.BillingStandIn;
import de.belrivex.urland.stubs.GamesStandIn;
import de.belrivex.urland.stubs.ShareStandIn;
import de.belrivex.urland.util.FileLogic;
import de.belrivex.urland.util.LRUCache;
import de.belrivex.urland.util.PvpCommLinkInterface;
import de.belrivex.urland.view.ChatActivity;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.StartupActivity;
import de.belrivex.urland.view.dialogs.BoostDialog;
import de.belrivex.urland.view.dialogs.CampaignQuestDialog;
import de.belrivex.urland.view.dialogs.ConfirmationDialog;
import de.belrivex.urland.view.dialogs.InfoDialog;
import de.belrivex.urland.view.listdata.CostHolder;
import de.belrivex.urland.view.util.CustomToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The program's start and the hub of the game: it hosts the libGDX game, runs the start sequence
 * (world, registration, login, content, player, city view), keeps the game state the screens read
 * back, parses the server responses left to it and routes the game screens' calls to the
 * activities and dialogs. It stays at the bottom of the task; finishing it disposes the game.
 */
public class AndroidLauncher extends AndroidApplication implements IMainCallback, IGoogleServices {

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this launcher, so
	 * destroying an older launcher after a restart does not wipe the newer one's reference.
	 */
	private static AndroidLauncher instance;

	/**
	 * Copied into the pvp link only when getPvpCommLink first creates it; changing it afterwards
	 * does not reach an existing link.
	 */
	public static boolean doDebug = false;

	/**
	 * Request code of the world choice (StartupActivity).
	 */
	private static final int CHOOSE_WORLD = 1;

	/**
	 * The alliance buff definitions of the world content; never null.
	 */
	public List<AllianceBuff> allianceBuffs = new LinkedList<AllianceBuff>();

	/**
	 * Run once the pvp screen has loaded; set by StartPvpDialog before the screen starts.
	 */
	public Runnable onPvpScreenLoaded;

	// stone kinds as World.getStoneStats decodes them (a stone item's action is "stone:<kind>"),
	// with their images
	private static final int[] STONE_KINDS = {1, 2, 3, 4, 11, 12, 13, 14, 15, 16, 17};
	/**
	 * Parallel to STONE_KINDS: entry i here is the image of kind i there, so both arrays must keep
	 * the same length and order, and stoneIndex returns the index shared by both.
	 */
	private static final int[] STONE_IMAGES = {R.drawable.stone01, R.drawable.stone02, R.drawable.stone03, R.drawable.stone04, R.drawable.stone11,
			R.drawable.stone12, R.drawable.stone13, R.drawable.stone14, R.drawable.stone15, R.drawable.stone16, R.drawable.stone17};

	/**
	 * Tutorial steps (texts in R.array.tutorialTexts): next, previous, arrow x, arrow y, arrow
	 * rotation. An arrow x below 0 ends the tutorial, a next of 0 closes it.
	 */
	private static final int[][] TUTORIAL = {{1, 0, 220, 500, 90}, {2, 0, 220, 380, 90}, {3, 1, 120, 380, 90}, {4, 2, 20, 600, 0}, {0, 3, -1, -1, 0}};

	/**
	 * Created fresh in every onCreate and set to null in onDestroy after its music is paused.
	 */
	private UrLand game;
	private AndroidApplicationConfiguration config;
	/**
	 * The single loading dialog, null while none is shown; showHint and hideHint both post to the
	 * UI thread, so its null check and assignment always happen on that one thread.
	 */
	private ProgressDialog hint;

	/**
	 * Account fields filled through the setters below. A null username makes register create an
	 * account first, and a serverId below 1 sends startUp to the world picker.
	 */
	private String sessionKey;
	private String email;
	private String username;
	private String password;
	private long playerId;
	private long serverId;

	/**
	 * Starts in onCreate with an empty WorldMap so screens have a map to read before
	 * storeServerData swaps in the parsed one.
	 */
	private World world;
	/**
	 * Null until the player load; many handlers below return early, or must not be called, while
	 * it is null.
	 */
	private PlayerData playerData;
	/**
	 * Null until the first storeInventoryData. onInitialized uses that null to request a load, and
	 * the lookup methods treat null as an empty inventory.
	 */
	private List<InventoryItem> inventory;
	/**
	 * These lists are replaced whole by their store methods rather than edited, so a reader that
	 * kept an old reference still sees the old content.
	 */
	private List<Event> events = new LinkedList<Event>();
	private List<ServerMsg> serverMessages = new LinkedList<ServerMsg>();
	/**
	 * Final because addChatMessage locks on the list object itself; both chat lists are edited in
	 * place and never replaced.
	 */
	private final List<ChatMessage> globalChat = new ArrayList<ChatMessage>();
	private final List<ChatMessage> allyChat = new ArrayList<ChatMessage>();
	private List<Offer> offers = new LinkedList<Offer>();
	private int moves;
	/**
	 * Server clock minus device clock in milliseconds, set by setPlayerData and by every ping;
	 * getServerTime adds it to the device time, so an offset of 1000 reads one second ahead.
	 */
	private long timeOffset;
	/**
	 * Absolute server time at which the trader runs out; 0 means none, which getTraderTime turns
	 * into 0 remaining.
	 */
	private long traderTime;
	/**
	 * Created on demand in getPvpCommLink and disconnected in onDestroy only if it exists and is
	 * connected.
	 */
	private PvpCommLink pvpCommLink;

	/**
	 * One DAO per content table; daos() lists them all so onCreate opens and onDestroy closes the
	 * same set.
	 */
	private ItemDAO itemDAO;
	private HousingDAO housingDAO;
	private RaceDAO raceDAO;
	private ResearchDAO researchDAO;
	private TroopDAO troopDAO;
	private RecipeDAO recipeDAO;
	private CampaignDAO campaignDAO;
	private QuestDAO questDAO;
	private MessageDAO messageDAO;
	private WearDAO wearDAO;
	private WearSetDAO wsDAO;
	private DataCacheDAO cache;

	/**
	 * Decoded images keyed by relative path, bounded at 100 entries by the LRUCache, so repeated
	 * getBitmap calls skip decoding the file again.
	 */
	private final LRUCache<String, Bitmap> bitmaps = new LRUCache<String, Bitmap>(100);
	/**
	 * Paths whose download is queued and not yet finished. Every access synchronizes on the set
	 * itself, because download runs from response handlers and the removal runs in CommFactory's
	 * completion callback.
	 */
	private final Set<String> downloads = new HashSet<String>();

	public static AndroidLauncher getInstance() {
		// Null before the first onCreate and again after the live launcher is destroyed.
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Published first, so static lookups made while the DAOs, game and delegate are being set
		// up already find this launcher.
		instance = this;

		itemDAO = new ItemDAO(this);
		housingDAO = new HousingDAO(this);
		raceDAO = new RaceDAO(this);
		researchDAO = new ResearchDAO(this);
		troopDAO = new TroopDAO(this);
		recipeDAO = new RecipeDAO(this);
		campaignDAO = new CampaignDAO(this);
		questDAO = new QuestDAO(this);
		messageDAO = new MessageDAO(this);
		wearDAO = new WearDAO(this);
		wsDAO = new WearSetDAO(this);
		cache = new DataCacheDAO(this);
		// Every DAO is opened before the game starts, since content reads such as loadItem go
		// through them.
		for (GenericDAO<?> dao : daos())
			dao.open();

		// every launcher creates its own game (a restart leaves the old one with the old view);
		// setMain before the delegate, which registers itself with the same UrLand
		UrLand.instance = null;
		// Because the static instance was cleared just above, getInstance builds a new game here
		// instead of handing back the previous launcher's one.
		game = UrLand.getInstance();
		game.setMain(this);
		UrLandDelegate delegate = new UrLandDelegate();
		// The world starts without player data; setPlayerData attaches that data later.
		world = new World(game, null);
		world.setMap(new WorldMap(world));

		config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		// The sensors are switched off in the configuration before initialize, which applies it
		// when it creates the game view.
		initialize(delegate, config);

		// restores world, user and password (also done by UrLand.create on the first frame)
		game.readState();
		// Resumes the games-service sign-in only when the saved state says the user was signed in
		// last time.
		if (game.signedin)
			signIn();
	}

	private GenericDAO<?>[] daos() {
		// Built anew on each call from the current fields, so onCreate and onDestroy walk the same
		// twelve DAOs in the same order.
		return new GenericDAO<?>[] {itemDAO, housingDAO, raceDAO, researchDAO, troopDAO, recipeDAO, campaignDAO, questDAO, messageDAO, wearDAO, wsDAO, cache};
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// notifications reopen the launcher with CLEAR_TOP: the city view is gone, so enter again
		if ("restart".equals(intent.getAction())) {
			// The old city view instance is cleared first so that startUp's chain ends by starting
			// a fresh one.
			CityViewActivity.clearInstance();
			startUp();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancelled picker, does not continue the start sequence.
		if (requestCode == CHOOSE_WORLD && resultCode == RESULT_OK) {
			Log.i("Urland", "World chosen: " + getServerId());
			register();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the same twelve DAOs that onCreate opened.
		for (GenericDAO<?> dao : daos())
			dao.close();
		// The pvp connection is dropped only if the link was ever created and is still connected.
		if (pvpCommLink != null && pvpCommLink.isConnected())
			pvpCommLink.disconnect();
		game.getMusicManager().pause();
		game = null;
		// During a restart the new launcher may already have set instance before this old one is
		// destroyed; this check keeps that reference.
		if (instance == this)
			instance = null;
	}

	/**
	 * Restarts the game so that it logs in again: the city view, the given activity and the
	 * launcher are finished and a new launcher is started (the process lives on).
	 */
	public static void doRestart(Context c) {
		// Falls back to the city view when no context is given. With neither, there is nothing to
		// start an activity from, so the restart is skipped.
		final Context context = c != null ? c : CityViewActivity.getInstance();
		if (context == null) {
			Log.e("Urland", "Restart without any activity");
			return;
		}
		Log.i("Urland", "Restarting");
		// Ping asks for it on a network thread
		new Handler(Looper.getMainLooper()).post(() -> {
			// Finishing and starting run in one posted task in this order, so the new launcher is
			// started only after the city view, the given activity and the old launcher have been
			// told to finish.
			CityViewActivity cva = CityViewActivity.getInstance();
			CityViewActivity.clearInstance();
			if (cva != null)
				cva.finish();
			if (context instanceof Activity)
				((Activity) context).finish();
			if (instance != null)
				instance.finish();
			Intent i = new Intent(context, AndroidLauncher.class);
			i.setAction("restart");
			// NEW_TASK lets a context that is not an activity start it, and CLEAR_TOP removes
			// activities above an existing launcher in the task. The restart action is what
			// onNewIntent checks for.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		});
	}

	public UrLand getGame() {
		return game;
	}

	public AndroidApplicationConfiguration getConfig() {
		return config;
	}

	// ---------------------------------------------------------------- start sequence

	/**
	 * Called by the splash screen when it ends: servers, world choice when none is saved,
	 * registration on the first run, login, content, player, then the city view.
	 */
	@Override
	public void startUp() {
		// Runs on the UI thread so hideHint and the picker start happen there. The picker is
		// posted to the UI thread again because the fetchServers callback may arrive on another
		// thread.
		runOnUiThread(() -> {
			hideHint();
			CommFactory.fetchServers(() -> {
				// A server id below 1 means no world is chosen or saved. The picker's result comes
				// back through onActivityResult under CHOOSE_WORLD and continues with register.
				if (getServerId() < 1)
					runOnUiThread(() -> startActivityForResult(new Intent(this, StartupActivity.class), CHOOSE_WORLD));
				else
					register();
			});
		});
	}

	private void register() {
		// A null username means there is no account yet, so CommFactory.register runs first and
		// then calls login itself.
		if (getUsername() == null)
			CommFactory.register(this::login);
		else
			login();
	}

	private void login() {
		// Each step starts only inside the previous step's callback: login, content for the server
		// id, player, then the optional inventory and the city view. If any step never calls back,
		// the city view is not started. loadContent takes the server id narrowed to int.
		CommunicationHandler.get().submit(LoginRequest.createRequest(getUsername(), getPassword(), () ->
				CommFactory.loadContent(this, () ->
						CommFactory.loadPlayer(this, () -> {
							// The inventory is requested only when player data came back; the city
							// view starts either way.
							if (getPlayerData() != null)
								CommFactory.loadInventory(null, getServerId());
							startActivity(new Intent(this, CityViewActivity.class));
						}, getServerId()), (int) getServerId())));
	}

	@Override
	public void showHint() {
		runOnUiThread(() -> {
			// A second showHint while a dialog is up does nothing, and one hideHint removes it.
			if (hint == null)
				hint = ProgressDialog.show(this, "", getString(R.string.loading), true);
		});
	}

	@Override
	public void hideHint() {
		runOnUiThread(() -> {
			if (hint != null) {
				hint.dismiss();
				hint = null;
			}
		});
	}

	@Override
	public void onInitialized() {
		// Called once the game view is ready; the inventory is requested here only if login's
		// chain has not already stored one.
		CityViewActivity.getInstance().onRunning();
		if (getInventory() == null)
			CommFactory.loadInventory(null, getServerId());
		CityViewActivity.getInstance().changeWeather();
		hideHint();
	}

	// ---------------------------------------------------------------- account and world

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public long getPlayerId() {
		return playerId;
	}

	public void setPlayerId(long playerId) {
		this.playerId = playerId;
	}

	@Override
	public long getServerId() {
		return serverId;
	}

	@Override
	public void setServerId(long serverid) {
		this.serverId = serverid;
	}

	/**
	 * Saves the new world and restarts on it.
	 */
	public void switchServer(int serverId) {
		// The id is saved before doRestart because the restarted launcher reads its world back
		// from the saved state.
		setServerId(serverId);
		saveSettings();
		doRestart(this);
	}

	public void saveSettings() {
		// Goes through the static UrLand instance, which onCreate made this launcher's game.
		UrLand.getInstance().saveState();
	}

	public String getLanguage() {
		// The first server entry with this id and a non-null language wins. With no such entry the
		// device locale's language is used, for example when entry 3 exists but has no language.
		for (UrlandServer s : StartupActivity.servers) {
			if (s.id == getServerId() && s.lang != null)
				return s.lang;
		}
		return Locale.getDefault().getLanguage();
	}

	@Override
	public int getMoves() {
		return moves;
	}

	public void setMoves(int moves) {
		this.moves = moves;
	}

	@Override
	public long getServerTime() {
		// Example: device time 10,000 ms with offset 250 gives 10,250. Before any sync the offset
		// is 0 and this is the device clock.
		return System.currentTimeMillis() + timeOffset;
	}

	@Override
	public long getAllianceId() {
		// Returns 0 while no player data is loaded.
		return getPlayerData() == null ? 0 : getPlayerData().getAlliance();
	}

	@Override
	public PlayerData getPlayerData() {
		return playerData;
	}

	/**
	 * Also takes the server clock from the player's timestamp and swaps the current city for its
	 * new copy.
	 */
	public void setPlayerData(PlayerData pd) {
		playerData = pd;
		// The world receives the same object, or null, so lookups on the world side stay in step
		// with this field.
		world.setPlayerData(pd);
		if (pd == null)
			return;
		// Example: timestamp 5,000 and device time 4,200 give an offset of 800, so getServerTime
		// reads 800 ms ahead of the device.
		timeOffset = pd.getTimestamp() - System.currentTimeMillis();
		City current = getCurrentCity();
		// The shown city is looked up by id in the new data, so the singleton holds the fresh
		// object instead of one from the replaced PlayerData. If the new data lacks that city, the
		// old object stays.
		if (current != null && pd.findCity(current.getId()) != null)
			UrlandSingleton.getInstance().setCity(pd.findCity(current.getId()));
	}

	@Override
	public City getCurrentCity() {
		// The shown city is held by UrlandSingleton, not by this class.
		return UrlandSingleton.getInstance().getCity();
	}

	@Override
	public City findCity(int id) {
		// Requires loaded player data, so callers must wait for the player load.
		return getPlayerData().findCity(id);
	}

	@Override
	public World getWorld() {
		return world;
	}

	public List<InventoryItem> getInventory() {
		return inventory;
	}

	public List<Event> getEvents() {
		return events;
	}

	public List<ServerMsg> getServerMessages() {
		return serverMessages;
	}

	public List<ChatMessage> getGlobalChat() {
		return globalChat;
	}

	public List<ChatMessage> getAllyChat() {
		return allyChat;
	}

	/**
	 * Keeps both chats sorted by time, without duplicates and at most 50 long, then refreshes the
	 * chat ticker and an open chat screen.
	 */
	public void addChatMessage(ChatMessage cm) {
		// A channel starting with alliance goes to the alliance list; a null or any other channel
		// goes to the global one.
		List<ChatMessage> chat = cm.getChannel() != null && cm.getChannel().startsWith("alliance") ? allyChat : globalChat;
		synchronized (chat) {
			// contains relies on ChatMessage.equals, so a message that arrives twice is kept once.
			if (chat.contains(cm))
				return;
			chat.add(cm);
			// Sorting uses ChatMessage's natural order, and trimming drops entries from the front
			// of the sorted list; a 51st message leaves 50 after the first entry is removed.
			Collections.sort(chat);
			while (chat.size() > 50)
				chat.remove(0);
		}
		// The UI refresh is posted after the lock is released, so the chat list is not held while
		// the screens update.
		runOnUiThread(() -> {
			if (CityViewActivity.getInstance() != null)
				CityViewActivity.getInstance().updateBrabra();
			// ChatActivity.instance is null when no chat screen is open; the catch covers that
			// case along with any failure inside the update.
			try {
				ChatActivity.instance.updateChats();
			} catch (Exception e) {
				Log.d("Urland", "No chat screen to update");
			}
		});
	}

	public List<GoogleQuest> getGoogleQuests() {
		// Returns null, not an empty list, while the user is not signed in to the games service.
		return isSignedIn() ? GamesStandIn.get().getQuests() : null;
	}

	public List<Offer> getOffers() {
		return offers;
	}

	@Override
	public PvpCommLinkInterface getPvpCommLink() {
		// Created on the first call and reused afterwards; the debug flag is applied only at
		// creation.
		if (pvpCommLink == null) {
			pvpCommLink = new PvpCommLink(this);
			pvpCommLink.setDebug(doDebug);
		}
		return pvpCommLink;
	}

	// ---------------------------------------------------------------- responses

	/**
	 * The world content of server.php: the world, the alliance buffs and the content tables.
	 */
	public void storeServerData(JSONObject data) throws JSONException {
		// The server id is read once and every stored row is tagged with it. Each section then
		// reloads its list for that server through findListByServer, so the world holds all rows
		// stored for this server, not only those in this response.
		long sid = getServerId();
		world.setMaxMoves(data.optInt("maxMoves"));
		JSONObject map = data.getJSONObject("map");
		WorldMap wm = new WorldMap(world);
		wm.setMaxX(map.optInt("maxX"));
		wm.setMaxY(map.optInt("maxY"));
		JSONArray field = map.getJSONArray("field");
		JSONArray level = map.getJSONArray("level");
		// Each row y of field and of level is a string with one digit per column, and the
		// character minus '0' is the cell value; a row "0312" gives 3 at x=1. Each row string
		// needs at least maxX characters.
		for (int y = 0; y < wm.getMaxY(); y++) {
			for (int x = 0; x < wm.getMaxX(); x++) {
				wm.setField(x, y, field.getString(y).charAt(x) - '0');
				wm.setLevel(x, y, level.getString(y).charAt(x) - '0');
			}
		}
		// The new map replaces the placeholder from onCreate only after it has been filled
		// completely.
		world.setMap(wm);

		// Each content section follows the same steps: store every row, queue its image, and then
		// reload the server's list from the DAO into the world.
		JSONArray a = arr(data, "races");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Race r = new Race();
			r.setId(o.optLong("id"));
			r.setName(o.optString("name"));
			r.setServerId(sid);
			r.setDescription(o.optString("description"));
			r.setImage(o.optString("image"));
			r.setConsumes(o.optString("consumes"));
			r.setBuild(o.optInt("build"));
			r.setResearch(o.optInt("research"));
			r.setTrain(o.optInt("train"));
			raceDAO.store(r);
			download(r.getImage());
		}
		world.setRaces(raceDAO.findListByServer(sid));

		a = arr(data, "housing");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Housing h = new Housing();
			h.setId(o.optLong("id"));
			h.setName(o.optString("name"));
			h.setServerId(sid);
			h.setDescription(o.optString("description"));
			h.setImg(o.optString("image"));
			h.setJson(o.get("json").toString());
			h.setResources(SecureBaseCommunication.decodeResources(o));
			housingDAO.store(h);
			download(h.getImg());
		}
		world.setHousing(housingDAO.findListByServer(sid));

		a = arr(data, "research");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Research r = new Research();
			r.setId(o.optLong("id"));
			r.setName(o.optString("name"));
			r.setServerId(sid);
			r.setDescription(o.optString("description"));
			r.setImg(o.optString("image"));
			r.setJson(o.get("json").toString());
			r.setBuildTime(o.optInt("buildtime"));
			r.setMaxLevel(o.optInt("maxlevel"));
			r.setResources(SecureBaseCommunication.decodeResources(o));
			researchDAO.store(r);
			download(r.getImg());
		}
		world.setResearch(researchDAO.findListByServer(sid));

		a = arr(data, "troops");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Troop t = new Troop();
			t.setId(o.optLong("id"));
			t.setName(o.optString("name"));
			t.setServerId(sid);
			t.setDescription(o.optString("description"));
			t.setImg(o.optString("image"));
			t.setJson(o.get("json").toString());
			t.setBuildTime(o.optInt("buildtime"));
			// Unlike the other fields, carry is read with getInt from the nested json object, so a
			// troop without json.carry throws JSONException and ends the whole content store at
			// that point.
			t.setCarry(o.getJSONObject("json").getInt("carry"));
			t.setResources(SecureBaseCommunication.decodeResources(o));
			troopDAO.store(t);
			download(t.getImg());
		}
		world.setTroops(troopDAO.findListByServer(sid));

		// Items are only stored and not set on the world; loadItem reads them back from the DAO by
		// server and id.
		a = arr(data, "items");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Item it = new Item();
			it.setId(o.optLong("id"));
			it.setName(o.optString("name"));
			it.setServerId(sid);
			it.setDescription(o.optString("description"));
			it.setImg(o.optString("image"));
			it.setAmount(o.optLong("amount"));
			it.setAction(o.optString("action"));
			it.setGroup(o.optString("grp"));
			// A missing or empty json array is stored as an empty string, otherwise as the array's
			// JSON text.
			it.setJson(arr(o, "json").length() == 0 ? "" : arr(o, "json").toString());
			itemDAO.store(it);
			download(it.getImg());
		}

		// Wear sets and wears are stored only in their DAOs; storeWearableInventoryData loads them
		// back by server and id.
		a = arr(data, "wearsets");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			WearableSet w = new WearableSet();
			w.setId(o.optLong("id"));
			w.setName(o.optString("name"));
			w.setServerid(sid);
			w.setDesc(o.optString("description"));
			w.setImg(o.optString("image"));
			readStats(w, o);
			w.setSize(o.optInt("size"));
			wsDAO.store(w);
			download(w.getImg());
		}

		a = arr(data, "wears");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Wearable w = new Wearable();
			w.setId(o.optLong("id"));
			w.setName(o.optString("name"));
			w.setServerid(sid);
			w.setDesc(o.optString("description"));
			w.setImg(o.optString("image"));
			readStats(w, o);
			w.setSetId(o.optLong("wearset"));
			w.setLoc(o.optInt("loc"));
			w.setSlots(o.optInt("slots"));
			w.setLvl(o.optInt("lvl"));
			wearDAO.store(w);
			download(w.getImg());
		}

		a = arr(data, "recipes");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Recipe r = new Recipe();
			r.setId(o.optLong("id"));
			r.setName(o.optString("name"));
			r.setServerId(sid);
			r.setDescription(o.optString("description"));
			r.setImg(o.optString("image"));
			r.setJson(o.get("json").toString());
			r.setBuildTime(o.optInt("buildtime"));
			r.setProducedItemId(o.optLong("maxlevel"));
			r.setResources(SecureBaseCommunication.decodeResources(o));
			recipeDAO.store(r);
			download(r.getImg());
		}
		world.setRecipes(recipeDAO.findListByServer(sid));

		a = arr(data, "campaigns");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Campaign c = new Campaign();
			c.setId(o.optLong("id"));
			c.setName(o.optString("name"));
			c.setServerId(sid);
			c.setDescription(o.optString("description"));
			c.setImg(o.optString("image"));
			c.setMinLevel(o.optLong("lvl"));
			c.setPreceding1(o.optLong("prec1"));
			c.setPreceding2(o.optLong("prec2"));
			c.setRace(o.optLong("race"));
			c.setScoreList(o.optString("score"));
			c.setContentJson(o.get("json").toString());
			campaignDAO.store(c);
		}
		world.setCampaigns(campaignDAO.findListByServer(sid));
		// Campaign, map and quest images are queued after the reload, because the maps and quests
		// are read from the Campaign objects the DAO returns rather than from the raw rows.
		for (Campaign c : world.getCampaigns()) {
			download(c.getImg());
			for (CampaignMap cm : c.getMaps()) {
				download(cm.getImg());
				for (CampaignMapQuest q : cm.getQuests()) {
					download(q.getImg());
					download(q.getStoryImg1());
					download(q.getStoryImg2());
				}
			}
		}

		// Skills and alliance buffs are kept only in memory, with no DAO, and their resources sit
		// in a nested object that is decoded on its own.
		a = arr(data, "skills");
		List<SkillType> skills = new LinkedList<SkillType>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			SkillType s = new SkillType();
			s.setId(o.optLong("id"));
			s.setName(o.optString("name"));
			s.setDescription(o.optString("description"));
			s.setImg(o.optString("img"));
			s.setEffect(o.optString("effect"));
			s.setEffectPercent(o.optInt("effectPercent"));
			s.setEffectRange(o.optInt("effectRange"));
			s.setCoolDownSec(o.optInt("coolDownSec"));
			s.setMaxLevel(o.optInt("maxLevel"));
			s.setSkillFor(o.optInt("skillFor"));
			s.setUpgradeEffect(o.optString("upgradeEffect"));
			s.setEffectDuration(o.optInt("effectDuration"));
			s.setResources(SecureBaseCommunication.decodeResources(o.getJSONObject("resources")));
			skills.add(s);
			download(s.getImg());
		}
		world.setSkills(skills);

		a = arr(data, "allianceBuffs");
		List<AllianceBuff> buffs = new LinkedList<AllianceBuff>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			AllianceBuff b = new AllianceBuff();
			b.setId(o.optLong("id"));
			b.setName(o.optString("name"));
			b.setDescription(o.optString("description"));
			b.setImg(o.optString("img"));
			b.setBuff(o.optString("buff"));
			b.setPercent(o.optInt("percent"));
			b.setMax(o.optInt("max"));
			b.setResources(SecureBaseCommunication.decodeResources(o.getJSONObject("resources")));
			buffs.add(b);
			download(b.getImg());
		}
		// The field is swapped only at the end, so readers see either the old list or the complete
		// new one.
		allianceBuffs = buffs;
		Log.i("Urland", "Stored content of server " + sid);
	}

	/**
	 * A list of a response; a missing one is empty.
	 */
	private JSONArray arr(JSONObject o, String key) {
		// Used for optional lists so that loops run zero times instead of failing; a key whose
		// value is not an array also yields an empty one.
		JSONArray a = o.optJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	private void readStats(StatHolder s, JSONObject o) throws JSONException {
		// Missing stat keys read as 0 through optInt.
		s.setStr(o.optInt("str"));
		s.setDex(o.optInt("dex"));
		s.setRec(o.optInt("rec"));
		s.setLife(o.optInt("life"));
		s.setCarry(o.optInt("carry"));
		s.setMulti(o.optInt("multi"));
		s.setSpeed(o.optInt("speed"));
		s.setTroops(o.optInt("troops"));
	}

	/**
	 * Fills a city from its CITY object: attributes, resources, houses, troops, actions, incoming
	 * actions; the accessoires of the shown city go to the city screen.
	 */
	public void parseCity(City c, JSONObject city) throws JSONException {
		// Fills the given object in place, so references held elsewhere, such as the singleton's
		// current city, see the new values.
		c.setId(city.optInt("id"));
		c.setName(city.optString("name"));
		c.setLevel(city.optInt("level"));
		c.setPositionX(city.optInt("positionX"));
		c.setPositionY(city.optInt("positionY"));
		c.setLayout(city.optInt("layout"));
		c.setExtension(city.optInt("extension"));
		c.setOutpost(city.optBoolean("outpost"));
		c.setPalaceLevel(city.optInt("palaceLevel"));
		c.setOwnerId(city.optInt("ownerId"));
		c.setOwnerName(city.optString("ownerName"));
		c.setOwnerRace(city.optInt("ownerRace"));
		c.setIsProtected(city.optBoolean("isProtected"));
		c.setAllianceId(city.optLong("allianceId"));
		// resources is read with getJSONObject, so a city object without it throws here, after the
		// attributes above are set and before the houses and the rest are read.
		c.setResources(SecureBaseCommunication.decodeResources(city.getJSONObject("resources")));
		c.setMaxStorage(city.optInt("maxStorage"));
		c.setCitizens(city.optInt("citizens"));
		c.setMaxCitizens(city.optInt("maxCitizens"));

		JSONArray a = arr(city, "houses");
		List<BuiltHouse> houses = new LinkedList<BuiltHouse>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			BuiltHouse bh = new BuiltHouse();
			bh.setPosition(o.optInt("position"));
			bh.setHousingId(o.optInt("housingId"));
			bh.setLevel(o.optInt("level"));
			houses.add(bh);
		}
		c.setHouses(houses);

		a = arr(city, "troops");
		// Keyed by troop id; if an id appears twice, the later amount wins.
		Map<Long, Integer> troops = new HashMap<Long, Integer>();
		for (int i = 0; i < a.length(); i++)
			troops.put(a.getJSONObject(i).optLong("id"), a.getJSONObject(i).optInt("amount"));
		c.setTroops(troops);

		a = arr(city, "actions");
		List<Action> actions = new LinkedList<Action>();
		for (int i = 0; i < a.length(); i++) {
			// Rows that ActionFactory cannot turn into an action come back null and are skipped.
			Action action = ActionFactory.parseAction(a.getJSONObject(i));
			if (action != null)
				actions.add(action);
		}
		c.setActions(actions);

		a = arr(city, "incoming");
		List<ActionIncoming> incoming = new LinkedList<ActionIncoming>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			// started and end are milliseconds; a missing value gives 0, which is a date at the
			// epoch.
			ActionIncoming ai = new ActionIncoming(c.getId(), new Date(o.optLong("started")), new Date(o.optLong("end")), o.optString("action"));
			ai.setPosition(o.optInt("sourceX"), o.optInt("sourceY"));
			ai.setSourceCity(o.optString("sourcePlayer"), o.optInt("sourceRace"), o.optString("sourceCity"));
			ai.setSourceField(o.optInt("sourceFieldLevel"), o.optInt("sourceFieldType"));
			// An empty or missing hero name means the incoming action carries no hero, since
			// optString returns an empty string for a missing key.
			if (!"".equals(o.optString("hero")))
				ai.setHero(o.optString("hero"), o.optInt("heroPortrait"), o.optInt("heroLevel"));
			incoming.add(ai);
		}
		c.setIncoming(incoming);

		a = city.optJSONArray("accessoires");
		// Accessoires are read only for the city being shown and only once the game is
		// initialized, because they go to the city view screen; for any other city they are
		// ignored.
		if (a != null && getCurrentCity() != null && getCurrentCity().getId() == c.getId() && game.isInitialized()) {
			final List<CityAccessoire> acc = new LinkedList<CityAccessoire>();
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				CityAccessoire ca = new CityAccessoire();
				ca.setId(o.optLong("id"));
				ca.setProduces(o.optString("produces"));
				ca.setX((float) o.getDouble("x"));
				ca.setY((float) o.getDouble("y"));
				acc.add(ca);
			}
			// Posted to the libGDX render thread, where the screen is used; the list is built here
			// and handed over as it is.
			Gdx.app.postRunnable(() -> game.getCityViewScreen().setAccessoires(acc));
		}
	}

	/**
	 * The answer of an action request on the UI thread: updates that city and the header.
	 */
	public void storeCityData(JSONObject data) {
		try {
			// A JSON error is only logged, which leaves the city as far as it had been parsed.
			updateCity(data);
			CityViewActivity.getInstance().updateRes();
			CityViewActivity.getInstance().updateTexts();
		} catch (JSONException e) {
			Log.w("Urland", e.getMessage(), e);
		}
	}

	private void updateCity(JSONObject data) throws JSONException {
		// An id that is not among the player's cities creates a new City and appends it, so a new
		// city appears without a full player reload; this needs player data.
		City c = getPlayerData().findCity(data.optInt("id"));
		if (c == null) {
			c = new City(world);
			parseCity(c, data);
			getPlayerData().getCities().add(c);
		} else {
			parseCity(c, data);
		}
	}

	public void parseResearch(JSONObject research) throws JSONException {
		if (getPlayerData() == null)
			return;
		// Keys are research ids as decimal strings and values are levels, so {"12": 3} sets
		// research 12 to level 3; a non-numeric key throws NumberFormatException.
		Iterator<String> keys = research.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			getPlayerData().setResearchLevel(Integer.valueOf(key), research.getInt(key));
		}
	}

	public void storeBuffs(JSONArray data) throws JSONException {
		if (getPlayerData() == null)
			return;
		List<Buff> buffs = new LinkedList<Buff>();
		// expiry is milliseconds since the epoch; the new list replaces the player's previous
		// buffs.
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.getJSONObject(i);
			Buff b = new Buff();
			b.setId(o.optLong("id"));
			b.setBuff(o.optString("buff"));
			b.setPercent(o.optInt("percent"));
			b.setExpiry(new Date(o.optLong("expiry")));
			buffs.add(b);
		}
		getPlayerData().setBuffs(buffs);
	}

	public void storeHeroes(JSONArray data) throws JSONException {
		// LoadPlayer asks for the heroes and wearables also when the player has no race yet
		if (getPlayerData() == null)
			return;
		List<Hero> heroes = new LinkedList<Hero>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.getJSONObject(i);
			Hero h = new Hero();
			h.setId(o.optLong("id"));
			h.setName(o.optString("name"));
			h.setCity(o.optLong("city"));
			h.setLevel(o.optInt("level"));
			h.setXp(o.optInt("xp"));
			h.setPortrait(o.optInt("portrait"));
			h.setStr(o.optInt("str"));
			h.setDex(o.optInt("dex"));
			h.setRec(o.optInt("rec"));
			h.setLife(o.optInt("life"));
			h.setSpeed(o.optInt("speed"));
			h.setPveKills(o.optLong("pveKills"));
			h.setPvpKills(o.optLong("pvpKills"));
			List<Long> wear = new LinkedList<Long>();
			// wear holds ids of wearable inventory rows, which updateWearStats resolves through
			// findWearableInventory.
			JSONArray w = arr(o, "wear");
			for (int j = 0; j < w.length(); j++)
				wear.add(w.getLong(j));
			h.setWear(wear);
			List<HeroSkill> skills = new LinkedList<HeroSkill>();
			JSONArray s = arr(o, "skills");
			for (int j = 0; j < s.length(); j++) {
				// A skill whose type the world does not know, for example before storeServerData
				// ran, is left out.
				SkillType st = world.loadSkillType(s.getJSONObject(j).optLong("id"));
				if (st != null) {
					HeroSkill hs = new HeroSkill(st);
					hs.setCurrentLevel(s.getJSONObject(j).optInt("currentLevel"));
					skills.add(hs);
				}
			}
			h.setSkills(skills);
			heroes.add(h);
		}
		getPlayerData().setHeroes(heroes);
		// updateWearStats does nothing here until the wearable inventory has been stored as well.
		updateWearStats();
	}

	/**
	 * A hero's wear stats are the sums of the items he wears (item and its own bonus); they need
	 * the heroes and the wearable inventory, whichever arrives last.
	 */
	private void updateWearStats() {
		PlayerData pd = getPlayerData();
		// Without the wearable inventory nothing is computed, and the heroes keep their previous
		// stats.
		if (pd == null || pd.getWearableInventory() == null)
			return;
		for (Hero h : pd.getHeroes()) {
			StatHolder stats = new StatHolder();
			for (Long id : h.getWear()) {
				// An id with no inventory row adds nothing. Example: one worn row with str 2 whose
				// wearable has str 3 gives the hero str 5.
				WearableInventory wi = pd.findWearableInventory(id);
				if (wi != null) {
					stats.add(wi);
					if (wi.getWearable() != null)
						stats.add(wi.getWearable());
				}
			}
			h.setWearStats(stats);
		}
	}

	public void storeInventoryData(JSONArray data) throws JSONException {
		// Rows use short keys, t for the item id and a for the amount. Items unknown to the item
		// DAO are logged and left out, so the content must be stored before the inventory.
		List<InventoryItem> list = new LinkedList<InventoryItem>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.getJSONObject(i);
			Item it = loadItem(o.optLong("t"));
			if (it == null)
				Log.w("Urland", "Unknown item " + o.optLong("t"));
			else
				list.add(new InventoryItem(o.optLong("a"), it));
		}
		// Replaces the list whole; the inventory lookups below then work on the new entries.
		inventory = list;
	}

	public void storeWearableInventoryData(JSONArray data) throws JSONException {
		if (getPlayerData() == null)
			return;
		List<WearableInventory> list = new LinkedList<WearableInventory>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.getJSONObject(i);
			WearableInventory w = new WearableInventory();
			w.setId(o.optLong("id"));
			w.setWearId(o.optLong("wearId"));
			readStats(w, o);
			w.setEnforced(o.optInt("enforced"));
			w.setSlot1(o.optInt("slot1"));
			w.setSlot2(o.optInt("slot2"));
			w.setSlot3(o.optInt("slot3"));
			w.setSlot4(o.optInt("slot4"));
			w.setSlot5(o.optInt("slot5"));
			w.setSlot6(o.optInt("slot6"));
			// The wearable and its set are loaded from the DAOs by server id; a set id of 0 or
			// less means the wearable belongs to no set.
			w.setWearable(wearDAO.loadSet(getServerId(), w.getWearId()));
			if (w.getWearable() != null && w.getWearable().getSetId() > 0)
				w.setWearableSet(wsDAO.loadSet(getServerId(), w.getWearable().getSetId()));
			list.add(w);
		}
		getPlayerData().setWearableInventory(list);
		updateWearStats();
	}

	/**
	 * Stores the quests, keeping the row of a quest already stored; shows the new-quest hint when
	 * a visible quest is neither taken nor finished.
	 */
	public void storeQuestData(JSONArray data) throws JSONException {
		boolean open = false;
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.getJSONObject(i);
			Quest q = new Quest();
			q.setId(o.optLong("questid"));
			q.setServerId(getServerId());
			q.setName(o.optString("name"));
			q.setDescription(o.optString("description"));
			q.setImage(o.optString("image"));
			q.setReward(o.optLong("reward"));
			q.setReward2(o.optLong("reward2"));
			q.setReward3(o.optLong("reward3"));
			q.setSelectedReward(o.optLong("selrew"));
			q.setTaken(o.optLong("taken"));
			q.setFinished(o.optLong("finished"));
			q.setVisible(o.optBoolean("visible"));
			q.setFinishedAmount(o.optInt("finishedAmount"));
			q.setJson(o.has("json") ? o.get("json").toString() : "[]");
			// An existing row keeps its internal id, so store updates it instead of adding a
			// second row, and a server taken of 0 does not overwrite a taken time already stored;
			// a stored 1700 with a new 0 keeps 1700.
			Quest old = questDAO.loadItem(getServerId(), q.getId());
			if (old != null) {
				q.setInternalId(old.getInternalId());
				if (q.getTaken() == 0)
					q.setTaken(old.getTaken());
			}
			questDAO.store(q);
			download(q.getImage());
			// open becomes true as soon as any visible quest is both untaken and unfinished.
			open = open || (q.getVisible() && q.getTaken() == 0 && q.getFinished() == 0);
		}
		final CityViewActivity cva = CityViewActivity.getInstance();
		// The hint is shown only when the city view exists.
		if (open && cva != null)
			cva.runOnUiThread(() -> cva.showQuestInfo());
	}

	public void storeCampaigns(JSONArray data) throws JSONException {
		List<PlayerCampaign> list = new LinkedList<PlayerCampaign>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.getJSONObject(i);
			PlayerCampaign pc = new PlayerCampaign();
			pc.setCampaignId(o.optLong("campaignId"));
			pc.setHeroId(o.optLong("heroId"));
			pc.setFinished(o.optBoolean("finished"));
			pc.setLastMap(o.optInt("lastMap"));
			pc.setLastQuest(o.optLong("lastQuest"));
			list.add(pc);
		}
		// Requires loaded player data; the list replaces the previous campaigns.
		getPlayerData().setPlayerCampaigns(list);
	}

	/**
	 * Stores the events, then shows the traders (kind 1) and the event icon (kinds 3, 4, 6 and
	 * above 99) on the city screen.
	 */
	public void setEvents(JSONArray data) throws JSONException {
		List<Event> list = new LinkedList<Event>();
		boolean market = false;
		boolean icon = false;
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.getJSONObject(i);
			Event e = new Event();
			e.setId(o.optLong("id"));
			e.setName(o.optString("name"));
			e.setDescription(o.optString("description"));
			e.setImage(o.optString("image"));
			e.setKind(o.optInt("kind"));
			// kindExtension becomes null, not 0, when the key is absent.
			e.setKindExtension(o.has("kindExtension") ? o.optLong("kindExtension") : null);
			e.setEndDate(new Date(o.optLong("endDate")));
			JSONObject r = o.optJSONObject("requirement");
			if (r != null) {
				EventReward req = new EventReward();
				req.setReqItemId(r.optLong("reqItemId"));
				req.setAmount(r.optInt("amount"));
				req.setReqItem(loadItem(req.getReqItemId()));
				req.setEventName(e.getName());
				e.setRequirement(req);
			}
			List<EventReward> rewards = new LinkedList<EventReward>();
			JSONArray a = arr(o, "rewards");
			for (int j = 0; j < a.length(); j++) {
				JSONObject ro = a.getJSONObject(j);
				EventReward er = new EventReward();
				er.setRequired(ro.optInt("required"));
				er.setItem(ro.optLong("item"));
				er.setAmount(ro.optInt("amount"));
				er.setAnnounce(ro.optBoolean("announce"));
				er.setItemType(loadItem(er.getItem()));
				er.setReqItemId(ro.optLong("reqItemId"));
				// A reward's required item is loaded only for a positive id.
				if (er.getReqItemId() > 0)
					er.setReqItem(loadItem(er.getReqItemId()));
				er.setEventName(e.getName());
				if (er.getItemType() != null)
					download(er.getItemType().getImg());
				rewards.add(er);
			}
			e.setRewards(rewards);
			download(e.getImage());
			// Example: events of kinds 1 and 5 turn on the market only, while kind 100 turns on
			// the icon.
			market = market || e.getKind() == 1;
			icon = icon || e.getKind() == 3 || e.getKind() == 4 || e.getKind() == 6 || e.getKind() > 99;
			list.add(e);
		}
		events = list;
		final boolean hasMarket = market;
		final boolean hasIcon = icon;
		final CityViewActivity cva = CityViewActivity.getInstance();
		if (cva != null) {
			// The flags are copied into final locals for the lambda and applied on the render
			// thread, and only when a city view exists.
			Gdx.app.postRunnable(() -> {
				cva.showMarket(hasMarket);
				cva.showEventIcon(hasIcon);
			});
		}
	}

	public void setServerMessages(JSONArray data) throws JSONException {
		List<ServerMsg> list = new LinkedList<ServerMsg>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.getJSONObject(i);
			ServerMsg m = new ServerMsg();
			m.setTitle(o.optString("title"));
			m.setBody(o.optString("body"));
			m.setAction(o.optString("action"));
			list.add(m);
		}
		// The list is replaced before the city view is told to refresh, so the refresh reads the
		// new messages.
		serverMessages = list;
		if (CityViewActivity.getInstance() != null)
			CityViewActivity.getInstance().updateServerMessages();
	}

	public void setAlliances(JSONArray data) throws JSONException {
		List<Alliance> list = new LinkedList<Alliance>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.getJSONObject(i);
			Alliance al = new Alliance();
			al.setId(o.optLong("id"));
			al.setName(o.optString("name"));
			al.setLeader(o.optString("leader"));
			al.setLevel(o.optInt("level"));
			list.add(al);
		}
		// Replaces the world's alliance list whole.
		world.setAlliances(list);
	}

	/**
	 * The periodic sync of ping.php: server clock, stamina, gift and trader times, plombium, the
	 * named city and new messages (stored, acknowledged, shown on the message button).
	 */
	public void handlePing(JSONObject j) throws JSONException {
		// Example: serverTime 20,000 with device time 19,500 gives an offset of 500.
		timeOffset = j.optLong("serverTime") - System.currentTimeMillis();
		setMoves(j.optInt("moves"));
		// A missing traderTime gives 0, which getTraderTime reads as no trader.
		traderTime = j.optLong("traderTime", 0);
		PlayerData pd = getPlayerData();
		if (pd != null) {
			pd.setGiftTime(j.optLong("giftTime"));
			pd.setPlombium(j.optInt("plombium"));
			// A city object in the ping updates or adds that one city through updateCity.
			if (j.has("city"))
				updateCity(j.getJSONObject("city"));
		}
		JSONArray a = j.optJSONArray("messages");
		if (a != null && a.length() > 0) {
			StringBuilder ids = new StringBuilder();
			// The highest sentStamp is kept in the cache so the stored mark never goes back; a
			// stored 900 with messages at 950 and 920 leaves 950.
			long newest = getCache().getLastStamp("messages");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Message m = new Message();
				m.setId(o.optLong("id"));
				m.setSubject(o.optString("subject"));
				m.setServerId(getServerId());
				m.setSentStamp(o.optLong("sentStamp"));
				m.setSenderId(o.optInt("senderId"));
				m.setSenderName(o.optString("senderName"));
				m.setText(o.optString("text"));
				m.setReport(o.optBoolean("report"));
				m.setWasSent(false);
				m.setSeen(false);
				messageDAO.store(m);
				// ids becomes a comma list such as 4,9,12, with no leading comma, for the
				// acknowledgement.
				ids.append(i == 0 ? "" : ",").append(m.getId());
				newest = Math.max(newest, m.getSentStamp());
			}
			getCache().setLastStamp("messages", newest);
			CommFactory.messageAck(null, ids.toString());
		}
		final CityViewActivity cva = CityViewActivity.getInstance();
		if (cva != null) {
			// The message button is refreshed in every case; resources and texts are refreshed
			// only when there is player data and a current city.
			cva.runOnUiThread(() -> {
				cva.updateMsgButton();
				if (getPlayerData() != null && getCurrentCity() != null) {
					cva.updateRes();
					cva.updateTexts();
				}
			});
		}
	}

	// ---------------------------------------------------------------- inventory and items

	public Item loadItem(long id) {
		// Looks up the current server's item rows; callers in this class treat a null result as an
		// unknown item.
		return itemDAO.loadItem(getServerId(), id);
	}

	/**
	 * The inventory entries (the same objects) whose item action is the given one.
	 */
	public List<InventoryItem> findInventoryType(String action) {
		// Entries with zero or negative owns are skipped. The returned entries are the live ones,
		// so changing their owns changes the inventory.
		List<InventoryItem> result = new LinkedList<InventoryItem>();
		if (inventory != null) {
			for (InventoryItem ii : inventory) {
				if (action.equals(ii.getAction()) && ii.getOwns() > 0)
					result.add(ii);
			}
		}
		return result;
	}

	public long getInventoryAmount(long itemId) {
		// Sums every entry with this item id, so an id listed twice counts twice; returns 0 while
		// there is no inventory.
		long amount = 0;
		if (inventory != null) {
			for (InventoryItem ii : inventory) {
				if (ii.getId() == itemId)
					amount += ii.getOwns();
			}
		}
		return amount;
	}

	public void reduceInventoryAmount(long itemId, long amount) {
		if (inventory == null)
			return;
		// Only the first entry with the id is reduced, and it is removed once it drops below 1:
		// owns 5 minus 5 removes it, owns 5 minus 2 leaves 3.
		for (Iterator<InventoryItem> it = inventory.iterator(); it.hasNext(); ) {
			InventoryItem ii = it.next();
			if (ii.getId() == itemId) {
				ii.setOwns(ii.getOwns() - amount);
				if (ii.getOwns() < 1)
					it.remove();
				return;
			}
		}
	}

	/**
	 * The caller has already lowered the plombium; this only reports the spending.
	 */
	public void spendPlombium(int amount) {
		// Recorded as a games-service event, which does nothing while the user is signed out.
		event(getString(R.string.event_spent_plombium), amount);
	}

	// ---------------------------------------------------------------- data access

	public QuestDAO getQuestDao() {
		return questDAO;
	}

	public MessageDAO getMessageDAO() {
		return messageDAO;
	}

	public TroopDAO getTroopDAO() {
		return troopDAO;
	}

	public WearDAO getWearDAO() {
		return wearDAO;
	}

	public WearSetDAO getWsDAO() {
		return wsDAO;
	}

	public HousingDAO getHousingDAO() {
		return housingDAO;
	}

	public ItemDAO getItemDAO() {
		return itemDAO;
	}

	public DataCacheDAO getCache() {
		return cache;
	}

	// ---------------------------------------------------------------- images

	/**
	 * Queues the download of a content image that is not here yet, once.
	 */
	private void download(final String img) {
		// Null, empty and already saved paths are skipped. Adding to the set both tests and marks
		// the path, so concurrent calls queue one download; once the callback removes the mark, a
		// path still missing can be queued again.
		if (img == null || "".equals(img) || FileLogic.exists(img))
			return;
		synchronized (downloads) {
			if (!downloads.add(img))
				return;
		}
		CommFactory.download(img, () -> {
			synchronized (downloads) {
				downloads.remove(img);
			}
		});
	}

	/**
	 * The downloaded image, or null while it is being downloaded.
	 */
	@Override
	public InputStream getImage(String relativeImageURL) {
		// An existing file gives a fresh stream on each call. A missing one queues its download
		// and returns null, so callers have to ask again later.
		if (FileLogic.exists(relativeImageURL))
			return FileLogic.getFileHandle(relativeImageURL).read();
		download(relativeImageURL);
		return null;
	}

	public Bitmap getBitmap(String relativeImageURL) {
		// On a cache miss the file is decoded once it exists. While it is still downloading, null
		// is returned and nothing is cached, so a later call tries again.
		Bitmap b = bitmaps.get(relativeImageURL);
		if (b == null) {
			InputStream in = getImage(relativeImageURL);
			if (in != null) {
				b = BitmapFactory.decodeStream(in);
				bitmaps.add(relativeImageURL, b);
			}
		}
		return b;
	}

	@Override
	public FileHandle getImageHandle(String relativeImageURL) {
		// Returns the handle even if the file is not there yet, and queues no download.
		return FileLogic.getFileHandle(relativeImageURL);
	}

	// ---------------------------------------------------------------- texts

	@Override
	public String getBuildingsLabel() {
		return getString(R.string.buildingsLabel);
	}

	@Override
	public String getTroopsLabel() {
		return getString(R.string.troopsLabel);
	}

	@Override
	public String getNoTroopsLabel() {
		return getString(R.string.noTroopsLabel);
	}

	@Override
	public String getNoBuildingLabel() {
		return getString(R.string.noBuildingLabel);
	}

	@Override
	public String getSpeakerText(int speakerId) {
		// Speaker ids start at 1: id 1 reads the first entry of the array.
		return getResources().getStringArray(R.array.speakerTexts)[speakerId - 1];
	}

	@Override
	public String getEventText(int eventId) {
		// Event ids start at 0, unlike speaker ids.
		return getResources().getStringArray(R.array.eventTexts)[eventId];
	}

	@Override
	public TutorialStep getTutorialStep(int tutorialStep) {
		// The step index selects both the text and the TUTORIAL row; step 2 gives next 3, previous
		// 1 and an arrow at 120,380 rotated 90.
		TutorialStep ts = new TutorialStep();
		ts.setTutorialText(getResources().getStringArray(R.array.tutorialTexts)[tutorialStep]);
		ts.setNext(TUTORIAL[tutorialStep][0]);
		ts.setPrevious(TUTORIAL[tutorialStep][1]);
		ts.setArrowX(TUTORIAL[tutorialStep][2]);
		ts.setArrowY(TUTORIAL[tutorialStep][3]);
		ts.setArrowRotation(TUTORIAL[tutorialStep][4]);
		return ts;
	}

	/**
	 * A troop or task action: its name, its target (or campaign) and the time left.
	 */
	@Override
	public String getActionText(Action action) {
		String text = action.getAction();
		// actionKeys and actionNames are parallel arrays. A key that is not found keeps the raw
		// action string, and since every key is checked, a later duplicate would win.
		String[] keys = getResources().getStringArray(R.array.actionKeys);
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equals(action.getAction()))
				text = getResources().getStringArray(R.array.actionNames)[i];
		}
		if (action instanceof ActionTask) {
			// A task uses its own name in place of the looked-up one.
			text = ((ActionTask) action).getName();
		} else if (action instanceof ActionTroop) {
			// a campaign names its campaign in dx, a training its troop in dx and the amount in dy
			ActionTroop at = (ActionTroop) action;
			// Example: a training with dx 4 naming troop Archer and dy 10 gives the action name,
			// then 10 Archer, then the time left; with no matching campaign or troop it gives the
			// name followed by (4/10).
			Campaign c = "campaign".equals(at.getAction()) && world.getCampaigns() != null ? world.findCampaign(at.getDx()) : null;
			Troop t = "train".equals(at.getAction()) ? world.findTroop((long) at.getDx()) : null;
			if (c != null)
				text += " " + c.getName();
			else if (t != null)
				text += " " + at.getDy() + " " + t.getName();
			else
				text += " (" + at.getDx() + "/" + at.getDy() + ")";
		}
		return text + " " + action.getTimeLeft();
	}

	@Override
	public String getFieldTypeString(int typeId) {
		// Ids outside 0 to 8 give an empty string.
		switch (typeId) {
		case 0:
			return getString(R.string.desert);
		case 1:
			return getString(R.string.forest);
		case 2:
			return getString(R.string.pasturage);
		case 3:
			return getString(R.string.mountains);
		case 4:
			return getString(R.string.field);
		case 5:
			return getString(R.string.gravel);
		case 6:
			return getString(R.string.lake);
		case 7:
			return getString(R.string.goldmine);
		case 8:
			return getString(R.string.ruin);
		default:
			return "";
		}
	}

	/**
	 * The cost rows of the next research level (the base cost times the next level) and its
	 * requirements.
	 */
	public List<CostHolder> getResearchCostHolders(Research r, int currentLevel) {
		List<CostHolder> list = new ArrayList<CostHolder>();
		// Example: a base gold of 100 at current level 2 gives 300 for level 3.
		ResourceCost cost = r.getResources().mult(currentLevel + 1);
		ResourceCost have = getCurrentCity().getResources();
		// Resources with no cost are left out by addCost; the runes have no icon, so they pass
		// image 0.
		addCost(list, R.drawable.res_flesh, R.string.flesh, cost.getFlesh(), have.getFlesh());
		addCost(list, R.drawable.res_gold, R.string.gold, cost.getGold(), have.getGold());
		addCost(list, R.drawable.res_ore, R.string.ore, cost.getOre(), have.getOre());
		addCost(list, R.drawable.res_plant, R.string.plants, cost.getPlant(), have.getPlant());
		addCost(list, R.drawable.res_stone, R.string.stone, cost.getStone(), have.getStone());
		addCost(list, R.drawable.res_wood, R.string.wood, cost.getWood(), have.getWood());
		addCost(list, R.drawable.res_water, R.string.water, cost.getWater(), have.getWater());
		addCost(list, 0, R.string.rune1, cost.getRune1(), have.getRune1());
		addCost(list, 0, R.string.rune2, cost.getRune2(), have.getRune2());
		// Only requirements for the next level are listed, each showing the required level next to
		// what the city or the player has now; other requirement kinds are skipped.
		for (Requirement req : r.getRequirements()) {
			if (req.getForLevel() != currentLevel + 1)
				continue;
			if (req.getWhat() == Requirement.HOUSING) {
				list.add(new CostHolder(0, world.findHousing(req.getRequireId()).getName(), req.getRequireLevel(), getCurrentCity().getMaxHouseLevel(req.getRequireId())));
			} else if (req.getWhat() == Requirement.RESEARCH) {
				list.add(new CostHolder(0, world.findResearch(req.getRequireId()).getName(), req.getRequireLevel(), getPlayerData().getResearchLevel(req.getRequireId())));
			}
		}
		return list;
	}

	private void addCost(List<CostHolder> list, int img, int name, int cost, int have) {
		// A row is added only for a positive cost.
		if (cost > 0)
			list.add(new CostHolder(img, getString(name), cost, have));
	}

	// ---------------------------------------------------------------- stones

	private int stoneIndex(int kind) {
		// Linear search that returns -1 for a kind not in STONE_KINDS.
		for (int i = 0; i < STONE_KINDS.length; i++) {
			if (STONE_KINDS[i] == kind)
				return i;
		}
		return -1;
	}

	private int stoneIndex(String type) {
		// Compares against each kind's decimal text, so "04" does not match kind 4.
		for (int i = 0; i < STONE_KINDS.length; i++) {
			if (Integer.toString(STONE_KINDS[i]).equals(type))
				return i;
		}
		return -1;
	}

	/**
	 * A stone item ("stone:<kind>", its amount the tier) as a slot value: tier*100 + kind.
	 */
	public int translateStoneItemToInt(String action, long amount) {
		// The text after the last colon is the kind, or the whole string if there is no colon.
		// Example: stone:12 with amount 3 finds index 5 and returns 3*100+12 = 312; an unknown
		// kind returns 0.
		int i = stoneIndex(action.substring(action.lastIndexOf(":") + 1));
		return i < 0 ? 0 : (int) amount * 100 + STONE_KINDS[i];
	}

	public int translateStoneToImage(int stone) {
		// stone % 100 recovers the kind, so 312 gives the image of kind 12; an unknown kind gives
		// the placeholder.
		int i = stoneIndex(stone % 100);
		return i < 0 ? R.drawable.placeholder : STONE_IMAGES[i];
	}

	public String translateStoneToText(int stone) {
		int i = stoneIndex(stone % 100);
		// stone / 100 is the tier, so 312 gives the name of kind 12 with tier 3.
		return i < 0 ? "" : getString(R.string.stoneName, getResources().getStringArray(R.array.stoneNames)[i], stone / 100);
	}

	public String translateStoneToType(int stone) {
		int i = stoneIndex(stone % 100);
		return i < 0 ? "" : Integer.toString(STONE_KINDS[i]);
	}

	/**
	 * The stats a stone of this type and tier gives, as World.getStoneStats counts them.
	 */
	public String getStoneText(String type, int level) {
		int i = stoneIndex(type);
		if (i < 0)
			return "";
		// level*100 + kind rebuilds the slot value used above, so type 3 at level 2 gives 203.
		// Only positive str, dex, rec and life values are listed, in statNames order and joined by
		// commas.
		StatHolder s = world.getStoneStats((long) (level * 100 + STONE_KINDS[i]));
		String[] names = getResources().getStringArray(R.array.statNames);
		int[] values = {s.getStr(), s.getDex(), s.getRec(), s.getLife()};
		StringBuilder text = new StringBuilder();
		for (int j = 0; j < values.length; j++) {
			if (values[j] > 0)
				text.append(text.length() > 0 ? ", " : "").append(names[j]).append(" +").append(values[j]);
		}
		return text.toString();
	}

	// ---------------------------------------------------------------- game screens

	private void onCityView(Runnable r) {
		// Runs the task on the city view's UI thread; the plain forwards below call the city view
		// on the calling thread instead.
		CityViewActivity.getInstance().runOnUiThread(r);
	}

	@Override
	public void tap(CityAccessoire accessoire) {
		CityViewActivity.getInstance().tap(accessoire);
	}

	@Override
	public void openIncoming() {
		onCityView(() -> CityViewActivity.getInstance().openIncoming());
	}

	@Override
	public void openInfo(Item item) {
		CityViewActivity.getInstance().openInfo(item);
	}

	@Override
	public void hitCitizen(Villager villager) {
		// Needs a current city; the villager is sent as it is given.
		CommFactory.hitCitizen(getServerId(), getCurrentCity().getId(), villager);
	}

	@Override
	public void buffsClicked() {
		CityViewActivity.getInstance().buffsClicked();
	}

	@Override
	public void rewardsClicked() {
		onCityView(() -> CityViewActivity.getInstance().rewardsClicked());
	}

	@Override
	public void showRewards(Event event) {
		CityViewActivity.getInstance().showRewards(event);
	}

	@Override
	public void openChestInfo(Event event) {
		CityViewActivity.getInstance().openChestInfo(event);
	}

	@Override
	public void openStaminaDialog() {
		onCityView(() -> CityViewActivity.getInstance().openStaminaDialog());
	}

	@Override
	public void showEvents() {
		onCityView(() -> CityViewActivity.getInstance().openEvents());
	}

	@Override
	public void openTraders() {
		onCityView(() -> CityViewActivity.getInstance().openTradersWindow());
	}

	@Override
	public void buildHouse(int x, int y) {
		onCityView(() -> CityViewActivity.getInstance().buildHouse(x, y));
	}

	@Override
	public void mapClick(int x, int y) {
		CityViewActivity.getInstance().clickMap(x, y, null);
	}

	@Override
	public void mapAttack(int x, int y) {
		CityViewActivity.getInstance().clickMap(x, y, "attack");
	}

	@Override
	public void mapSpy(int x, int y) {
		CityViewActivity.getInstance().clickMap(x, y, "spy");
	}

	@Override
	public void mapEnforce(int x, int y) {
		CityViewActivity.getInstance().clickMap(x, y, "enforce");
	}

	@Override
	public void mapTransport(int x, int y) {
		CityViewActivity.getInstance().clickMap(x, y, "transport");
	}

	/**
	 * A mini-game may be played when the inventory holds the event's required items.
	 */
	@Override
	public boolean checkEvent(final Event event) {
		final EventReward req = event.getRequirement();
		// Passes when there is no requirement or enough items. With 2 of 3 required items, the
		// dialog names 3 and the item, and the game gets false; an unknown item shows an empty
		// name.
		if (req == null || getInventoryAmount(req.getReqItemId()) >= req.getAmount())
			return true;
		final Item item = loadItem(req.getReqItemId());
		onCityView(() -> InfoDialog.show(CityViewActivity.getInstance(), getString(R.string.eventItemsMissing, req.getAmount(), item == null ? "" : item.getName())));
		return false;
	}

	@Override
	public void openChest(Event event) {
		CommFactory.openChest(CityViewActivity.getInstance(), getServerId(), event);
	}

	@Override
	public void openChestAccept(Event event, Item item) {
		CommFactory.acceptChest(CityViewActivity.getInstance(), getServerId(), event, item);
	}

	@Override
	public void openPrizeDialog(Item item) {
		CityViewActivity.getInstance().openInfo(item);
	}

	@Override
	public void sendHitBoxresult(Item item, long eventId, long reqAmount, long hitItemId) {
		// The required items are taken off locally at once; after the request answers, the
		// inventory is reloaded from the server and replaces that local change.
		if (item != null)
			reduceInventoryAmount(item.getId(), reqAmount);
		CommFactory.hitDaBoxRequest(CityViewActivity.getInstance(), getServerId(), eventId, hitItemId, () -> {
			CommFactory.loadInventory(null, getServerId());
			// a hit box's item is the prize; after a miss the screen offers the next round
			if (hitItemId > 0)
				CityViewActivity.getInstance().openInfo(loadItem(hitItemId));
		});
	}

	@Override
	public long getTraderTime() {
		// Remaining milliseconds: traderTime 60,000 at server time 45,000 gives 15,000, and once
		// that time has passed the result is negative.
		return traderTime > 0 ? traderTime - getServerTime() : 0;
	}

	/**
	 * The campaign screen asks this for a quest that is still locked.
	 */
	@Override
	public void showCampaignDialog(int field) {
		onCityView(() -> InfoDialog.show(CityViewActivity.getInstance(), R.string.campaignQuestLocked));
	}

	@Override
	public void showCampaignQuestDialog(CampaignMapQuest quest) {
		// the dialog (and then ManualPveScreen) shows the campaign's troops: campaign.php action=list first
		ActionTroop running = null;
		// Searches every city's troop actions for a campaign action on the game's current
		// campaign. When several match the last one found is used, and null means none is running.
		for (City c : getPlayerData().getCities())
			for (Action a : c.getTroopActions())
				if ("campaign".equals(a.getAction()) && ((ActionTroop) a).getDx() == game.getCampaign().getId().intValue())
					running = (ActionTroop) a;
		CommFactory.loadCampaignTroops(CityViewActivity.getInstance(), getServerId(), game.getCampaign(), running,
				() -> onCityView(() -> CampaignQuestDialog.show(CityViewActivity.getInstance(), quest)));
	}

	@Override
	public List<TroopAmount> getCampaignTroops() {
		return CityViewActivity.getInstance().getCampaignTroops();
	}

	/**
	 * The outcome of a manual campaign fight: the enemies left (0 on a win) and the own
	 * survivors.
	 */
	@Override
	public void manualPveResult(int enemyFoot, int enemyRanged, int enemyMounted, List<TroopAmount> troops) {
		// The action and quest are taken from the pve screen, so the screen must still hold them
		// when this is called.
		CommFactory.playManualCampaignQuestResult(CityViewActivity.getInstance(), getServerId(), game.getPveScreen().getActionTroop(),
				game.getPveScreen().getMapQuest(), enemyFoot, enemyRanged, enemyMounted, troops, game.getCampaign(), null);
	}

	/**
	 * A tap on an action row: troops that stay out are offered a recall, the others a boost.
	 */
	@Override
	public void boost(final Action action) {
		final CityViewActivity cva = CityViewActivity.getInstance();
		// Only troop actions of these three kinds can be recalled; every other action, including
		// other troop actions, opens the boost dialog. A confirmed recall is followed by an
		// immediate ping.
		if (action instanceof ActionTroop && ("enforced".equals(action.getAction()) || "campaign".equals(action.getAction()) || "pvp".equals(action.getAction()))) {
			onCityView(() -> ConfirmationDialog.confirm(cva, R.string.reallyRecall, () -> CommFactory.recall((ActionTroop) action, () -> cva.immediatePing())));
		} else {
			onCityView(() -> BoostDialog.showDialog(cva, action));
		}
	}

	@Override
	public void fetchCityMapFragment(CityMap cityMap) {
		CommFactory.fetchCityMap(cityMap);
	}

	@Override
	public void fetchGift() {
		CommFactory.fetchGift();
	}

	@Override
	public boolean hasOpenQuests() {
		return CityViewActivity.getInstance() != null && CityViewActivity.getInstance().hasOpenQuests();
	}

	@Override
	public void onPvpScreenLoaded() {
		// Does nothing while no hook has been set.
		if (onPvpScreenLoaded != null)
			onPvpScreenLoaded.run();
	}

	@Override
	public void sendException(Exception e) {
		CommFactory.sendException(getServerId(), e);
	}

	/**
	 * The world's weather changed (push message): shown on the city screen.
	 */
	public void changeWeather() {
		final CityViewActivity cva = CityViewActivity.getInstance();
		// Posted to the render thread; without a city view nothing happens.
		if (cva != null)
			Gdx.app.postRunnable(() -> cva.changeWeather());
	}

	// ---------------------------------------------------------------- games services, billing, sharing

	@Override
	public boolean isSignedIn() {
		return GamesStandIn.get().isSignedIn();
	}

	@Override
	public void signIn() {
		// The quest listener is registered on each sign-in, and the flag is saved so that onCreate
		// signs in again on the next start.
		GamesStandIn.get().signIn();
		GamesStandIn.get().setQuestListener(this::onQuestCompleted);
		UrLand.getInstance().signedin = true;
		UrLand.getInstance().saveState();
	}

	@Override
	public void signOut() {
		// Saving false stops onCreate from signing in on the next start.
		GamesStandIn.get().signOut();
		UrLand.getInstance().signedin = false;
		UrLand.getInstance().saveState();
	}

	@Override
	public void rateGame() {
		// Opens this app's store page through a view intent built from the package name.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	@Override
	public void showScores() {
		GamesStandIn.get().show("scores");
	}

	@Override
	public void submitScore(String lb, long scoreValue) {
		// Scores, achievements and events are dropped while the user is not signed in.
		if (isSignedIn())
			GamesStandIn.get().submitScore(lb, scoreValue);
	}

	@Override
	public void showQuests() {
		GamesStandIn.get().show("quests");
	}

	public void showQuest(Quest q) {
		GamesStandIn.get().show("quest:" + q.getId());
	}

	/**
	 * A completed Google quest: its reward is claimed and its data handed to the game server.
	 */
	public void onQuestCompleted(GoogleQuest quest) {
		// A null reward means nothing was claimed, and nothing is sent to the server.
		String reward = GamesStandIn.get().claim(quest);
		if (reward != null)
			CommFactory.forwardQuestReward(getServerId(), reward);
	}

	@Override
	public void showGifts() {
		GamesStandIn.get().show("gifts");
	}

	@Override
	public void showAchievements() {
		GamesStandIn.get().show("achievements");
	}

	@Override
	public void achieve(String name, int numberOfSteps) {
		if (isSignedIn())
			GamesStandIn.get().incrementAchievement(name, numberOfSteps);
	}

	@Override
	public void achieve(String s) {
		if (isSignedIn())
			GamesStandIn.get().setAchievementSteps(s, 1);
	}

	@Override
	public void achieve(String s, Float aFloat) {
		// The float is rounded to the nearest int, so 2.5 gives 3.
		if (isSignedIn())
			GamesStandIn.get().setAchievementSteps(s, Math.round(aFloat));
	}

	@Override
	public void event(String s, int quantity) {
		if (isSignedIn())
			GamesStandIn.get().incrementEvent(s, quantity);
	}

	public void sendGoogleInvites() {
		GamesStandIn.get().show("invites");
		// Opens the games-service invite view and then a plain-text share chooser, which gets
		// NEW_TASK added.
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, getString(R.string.inviteText));
		startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * The store's products as offers; onLoaded runs on the UI thread.
	 */
	public void fetchSkus(Runnable onLoaded) {
		List<Offer> list = new LinkedList<Offer>();
		// Products are queried on the calling thread, and the offers are replaced whole before
		// onLoaded is posted to the UI thread.
		for (BillingStandIn.Product p : BillingStandIn.get().queryProducts()) {
			Offer o = new Offer();
			o.setId(p.id);
			o.setName(p.name);
			o.setDescription(p.description);
			o.setPrice(p.price);
			list.add(o);
		}
		offers = list;
		runOnUiThread(onLoaded);
	}

	/**
	 * A paid purchase goes to the server and is consumed; the callback runs after it.
	 */
	@Override
	public void buyProduct(String productId, Runnable callback) {
		try {
			// A null purchase counts as not paid, so a toast is shown and the callback does not
			// run. A JSONException while reporting skips both the consume and the callback.
			BillingStandIn.Purchase p = BillingStandIn.get().purchase(productId);
			if (p == null) {
				Log.i("Urland", "Purchase of " + productId + " not paid");
				CustomToast.showToast(this, getString(R.string.purchaseNotPaid));
				return;
			}
			CommFactory.postBuy(p.originalJson, p.signature);
			consumeProduct(productId);
			callback.run();
		} catch (JSONException e) {
			Log.w("Urland", e.getMessage(), e);
		}
	}

	@Override
	public void consumeProduct(String productId) {
		BillingStandIn.get().consume(productId);
	}

	/**
	 * Connects the Facebook account (when there is one) with the player.
	 */
	public void facebookConnect(Activity a) {
		// A null id means there is no account; otherwise the id is kept on the game and sent to
		// the server.
		String id = ShareStandIn.get().login();
		if (id == null) {
			Log.i("Urland", "No Facebook account");
			return;
		}
		UrLand.getInstance().setFacebookId(id);
		CommFactory.postFacebookId(id);
	}

	public void facebookShare(Bitmap screenshot, String objectType, String action, String title) {
		ShareStandIn.get().share(screenshot, objectType, action, title);
	}
}
