/*
 * Exercises the city view against the test server: the overview fields that follow each ping,
 * switching and founding cities, renaming and moving a city, building, upgrading, downgrading and
 * relocating houses, boosts and recalls, pickups and the status panels. Each test starts a
 * logged-in account, works the UI or calls the launcher's entry points directly, and then runs the
 * UI thread with settle or pass. It then checks the launcher's local city, the shown text and the
 * server's stored JSON. Some tests first change the server's JSON so that a later ping or login
 * picks the change up. The city-screen helper is called only by tests whose code path reaches the
 * libGDX city screen.
 */
package de.belrivex.urland.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import de.belrivex.urland.GameTest;
import de.belrivex.urland.UrLand;
import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Action;
import de.belrivex.urland.pojo.ActionBuild;
import de.belrivex.urland.pojo.ActionIncoming;
import de.belrivex.urland.pojo.ActionTroop;
import de.belrivex.urland.pojo.Buff;
import de.belrivex.urland.pojo.BuiltHouse;
import de.belrivex.urland.pojo.City;
import de.belrivex.urland.pojo.CityAccessoire;
import de.belrivex.urland.pojo.Housing;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.pojo.ResourceCost;
import de.belrivex.urland.pojo.Villager;
import de.belrivex.urland.screens.CityViewScreen;
import de.belrivex.urland.util.ValueFormatter;
import de.belrivex.urland.view.BuildActivity;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.CreateCityActivity;
import de.belrivex.urland.view.dialogs.BoostDialog;
import de.belrivex.urland.view.dialogs.BoxContentDialog;
import de.belrivex.urland.view.dialogs.BuffsDialog;
import de.belrivex.urland.view.dialogs.CityNameChange;
import de.belrivex.urland.view.dialogs.ConfirmationDialog;
import de.belrivex.urland.view.dialogs.IncomingDialog;
import de.belrivex.urland.view.dialogs.InfoDialog;
import de.belrivex.urland.view.dialogs.RewardsDialog;
import de.belrivex.urland.view.dialogs.SelectBuilding;
import de.belrivex.urland.view.dialogs.StaminaDialog;
import de.belrivex.urland.view.dialogs.SwitchCityDialog;

/** The city view, its houses, actions, pickups and panels. */
public class CityJobsTest extends GameTest {

	/**
	 * Gives the game the city screen that the Android side calls into: its constructor loads
	 * textures, which needs GL, so it is made without running it (only GL-free members are called).
	 */
	protected void cityScreenWithoutGl() throws Exception {
		// The JDK's internal Unsafe is read from its private static field, because its
		// allocateInstance creates an object without running any constructor.
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Field screen = UrLand.class.getDeclaredField("cityViewScreen");
		screen.setAccessible(true);
		// The CityViewScreen created this way has only default field values (null, zero, false).
		// It is written into the game's private field, where the Android code expects a built
		// screen.
		screen.set(launcher.getGame(), ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(CityViewScreen.class));
	}

	/** The row of a list of houses that shows the given name. */
	protected static int indexOf(ListView list, String name) {
		// This is a linear scan over the adapter that compares each Housing's name. Because the
		// comparison is called on the given name, a row with a null name does not throw.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((Housing) list.getAdapter().getItem(i)).getName()))
				return i;
		// A missing house fails the test with that house's name as the message, instead of
		// returning an index that is out of range.
		throw new AssertionError(name);
	}

	@Test
	public void cityOverviewFollowsThePingAndRelogsIn() throws Exception {
		CityViewActivity city = startAsTester();
		// The header button shows the city name and its coordinates on two lines.
		assertEquals("Ashford\n(5,5)", text(city, R.id.city_button));
		// The tester starts with 500 plombium, which later tests compare against.
		assertTrue(text(city, R.id.plomb_button).startsWith("500"));
		pass(1);
		assertEquals("Hello, world!", text(city, R.id.chatmsg1));
		assertEquals("Welcome to Urland", text(city, R.id.servermsg));
		// The message button switches to its blinking background once a message has arrived.
		assertEquals(R.drawable.blinkbtn, shadowOf(city.findViewById(R.id.messageButton).getBackground()).getCreatedFromResId());
		// the server's stock changes: the next ping brings it
		int wood = launcher.getCurrentCity().getResources().getWood();
		// The stock is raised directly in the server's city JSON, without any client call.
		server.city(1).getJSONObject("resources").put("wood", wood + 500);
		pass(5);
		assertEquals(ValueFormatter.formatAmount(wood + 500), text(city, R.id.cv_wood));
		// the session ends on the server: the ping's relogin restarts the program, which logs in again
		String session = launcher.getSessionKey();
		// Replacing the session key with a value the server does not know makes the next ping fail
		// its session check.
		launcher.setSessionKey("expired");
		Intent[] next = new Intent[1];
		// Passes time one step at a time and polls the application for a newly started activity,
		// up to the limit of 30. The array slot carries the intent out of the lambda.
		idleUntil(() -> {
			pass(1);
			return (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
		}, 30, true);
		Intent restart = next[0];
		assertEquals(AndroidLauncher.class.getName(), restart.getComponent().getClassName());
		// The relogin both starts a new launcher and finishes the current city view.
		assertTrue(city.isFinishing());
		// The launcher is rebuilt from the restart intent, as the program would see it on a new
		// start, before logging in again.
		launcher = Robolectric.buildActivity(AndroidLauncher.class, restart).setup().get();
		launcher.startUp();
		city = enterCity();
		// A fresh login must produce a session key different from the one used before the expiry.
		assertNotEquals(session, launcher.getSessionKey());
		assertEquals("Ashford\n(5,5)", text(city, R.id.city_button));
	}

	@Test
	public void switchCity() throws Exception {
		CityViewActivity city = startAsTester();
		city.findViewById(R.id.city_button).performClick();
		ListView list = awaitDialog(SwitchCityDialog.class).findViewById(R.id.list);
		// The tester owns three cities, and row 1 is the second one.
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		// the city screen's runnable pings for the shown city
		city.immediatePing();
		// Running the UI thread lets the ping's answer reach the header and the resource fields.
		settle();
		assertEquals("Stonewatch\n(9,3)", text(city, R.id.city_button));
		// The wood shown must match the server's stock for city 2, formatted as the view formats
		// amounts.
		assertEquals(ValueFormatter.formatAmount(server.city(2).getJSONObject("resources").getInt("wood")), text(city, R.id.cv_wood));
	}

	@Test
	public void foundCityOnAHeldField() throws Exception {
		// Wanderer (outposts only, no level needed) holds the fields (4,15) and (8,15) with the troops
		// of a second outpost, not of Far Meadow where the game starts
		JSONObject second = new JSONObject(server.city(4).toString()).put("id", 5).put("name", "Brookside").put("positionX", 6);
		// The copy of city 4 is made through toString, so the original JSON stays unchanged. It
		// becomes city 5 with the two held fields as its actions.
		server.list("cities").put(second.put("actions", new JSONArray().put(held(90, 4)).put(held(91, 8))));
		CityViewActivity city = startAs("Wanderer", "wander");
		city.findViewById(R.id.city_button).performClick();
		ListView list = awaitDialog(SwitchCityDialog.class).findViewById(R.id.list);
		// Row 2 of the switch list is the first held field, which the later asserts show is
		// (4,15).
		shadowOf(list).performItemClick(2);
		awaitDialog(ConfirmationDialog.class).findViewById(R.id.yes_button).performClick();
		CreateCityActivity create = open(CreateCityActivity.class);
		((EditText) create.findViewById(R.id.namefield)).setText("Eby");
		create.findViewById(R.id.chnamebutton).performClick();
		settle();
		// "Eby" is too short for a city name, so no city is created and the error toast appears.
		assertEquals(create.getString(R.string.errorNameLength), toast());
		((EditText) create.findViewById(R.id.namefield)).setText("Eastbrook");
		create.findViewById(R.id.chnamebutton).performClick();
		settle();
		assertEquals(create.getString(R.string.cityCreationSuccess), toast());
		assertTrue(create.isFinishing());
		// The new city is added to the player's list as the third entry.
		assertEquals(3, launcher.getPlayerData().getCities().size());
		City founded = launcher.getPlayerData().getCities().get(2);
		assertEquals("Eastbrook", founded.getName());
		assertEquals(15, founded.getPositionY());
		// The server placed the city on the field the tap chose, at x 4.
		assertEquals(4, server.city(founded.getId()).getInt("positionX"));
		// with one city now, the next field needs player level 50, and that is what is shown
		city.findViewById(R.id.city_button).performClick();
		// Row 3 is the other held field. With one more city the requirement rises, and an info
		// dialog shows it instead of the create screen.
		shadowOf((ListView) awaitDialog(SwitchCityDialog.class).findViewById(R.id.list)).performItemClick(3);
		assertEquals(create.getString(R.string.requiredPlayerLevel, "50"), text(awaitDialog(InfoDialog.class), R.id.yesnoinfo));
	}

	private static JSONObject held(long id, int dx) throws Exception {
		// Builds an "enforced" troop action of city 5 on field (dx,15) with 3 troops of type 2.
		// Its start and end are zero.
		return new JSONObject().put("action", "enforced").put("id", id).put("city", 5).put("started", 0).put("end", 0)
				.put("dx", dx).put("dy", 15).put("targetc", 0).put("troops", new JSONArray().put(new JSONObject().put("id", 2).put("amount", 3)));
	}

	@Test
	public void renameAndMoveCityAtThePalace() throws Exception {
		CityViewActivity city = startAsTester();
		// Tile (2,1) holds the palace, so this tap opens the building screen instead of the
		// building selection.
		launcher.buildHouse(2, 1);
		BuildActivity palace = open(BuildActivity.class);
		palace.findViewById(R.id.rename).performClick();
		CityNameChange rename = awaitDialog(CityNameChange.class);
		((EditText) rename.findViewById(R.id.newname)).setText("Ash");
		rename.findViewById(R.id.ok_button).performClick();
		settle();
		// "Ash" fails the name-length check, so the name stays unchanged until the second attempt.
		assertEquals(palace.getString(R.string.invalidNameLength), toast());
		((EditText) rename.findViewById(R.id.newname)).setText("Ashford Keep");
		rename.findViewById(R.id.ok_button).performClick();
		settle();
		// A successful rename updates both the header and the server's record.
		assertEquals("Ashford Keep\n(5,5)", text(city, R.id.city_button));
		assertEquals("Ashford Keep", server.city(1).getString("name"));
		palace.findViewById(R.id.move).performClick();
		awaitDialog(ConfirmationDialog.class).findViewById(R.id.yes_button).performClick();
		settle();
		// The new position is chosen by the server, so the expected header is built from the
		// stored coordinates and not from fixed numbers.
		JSONObject moved = server.city(1);
		assertEquals("Ashford Keep\n(" + moved.getInt("positionX") + "," + moved.getInt("positionY") + ")", text(city, R.id.city_button));
	}

	@Test
	public void buildHouseOnAnEmptyTile() throws Exception {
		CityViewActivity city = startAsTester();
		// Tile (3,1) is empty, so the selection dialog opens. The server stores this tile as
		// position 13.
		launcher.buildHouse(3, 1);
		SelectBuilding select = awaitDialog(SelectBuilding.class);
		ListView houses = select.findViewById(R.id.racelist);
		shadowOf(houses).performItemClick(indexOf(houses, "Woodcutter"));
		select.findViewById(R.id.ok_button).performClick();
		settle();
		// Confirming a house starts its construction and closes the dialog.
		assertFalse(select.isShowing());
		ActionBuild build = launcher.getCurrentCity().getBuildingAction();
		assertEquals(13, build.getPos());
		assertEquals(2, build.getType());
		// The new build action is third in the server's action list, after the two actions the
		// city already had.
		assertEquals(13, server.city(1).getJSONArray("actions").getJSONObject(2).getInt("pos"));
		// one construction at a time: the next tile offers no build button
		launcher.buildHouse(4, 1);
		select = awaitDialog(SelectBuilding.class);
		houses = select.findViewById(R.id.racelist);
		shadowOf(houses).performItemClick(indexOf(houses, "Quarry"));
		// While a construction runs, the dialog shows the building notice and hides the confirm
		// button.
		assertEquals(View.VISIBLE, select.findViewById(R.id.isBuilding).getVisibility());
		assertEquals(View.INVISIBLE, select.findViewById(R.id.ok_button).getVisibility());
	}

	@Test
	public void upgradeFinishAndDowngradeHouses() throws Exception {
		startAsTester();
		// Tile (0,0) holds the woodcutter, so the tap opens its building screen.
		launcher.buildHouse(0, 0);
		BuildActivity woodcutter = open(BuildActivity.class);
		woodcutter.findViewById(R.id.ok_button).performClick();
		settle();
		// Starting an upgrade closes the building screen. The running action targets level 4.
		assertTrue(woodcutter.isFinishing());
		assertEquals(4, launcher.getCurrentCity().getBuildingAction().getLevel());
		// the quarry can't be pulled down while the woodcutter is built
		launcher.buildHouse(1, 0);
		BuildActivity quarry = open(BuildActivity.class);
		// Upgrading is disabled while another building is under construction.
		assertFalse(quarry.findViewById(R.id.ok_button).isEnabled());
		quarry.findViewById(R.id.downgrade).performClick();
		awaitDialog(ConfirmationDialog.class).findViewById(R.id.yes_button).performClick();
		InfoDialog refused = awaitDialog(InfoDialog.class);
		assertEquals(quarry.getString(R.string.canNotBuild), text(refused, R.id.yesnoinfo));
		// The refused downgrade leaves the construction slot held by the woodcutter.
		refused.dismiss();
		settle();
		// finish the woodcutter now with plombium
		launcher.buildHouse(0, 0);
		woodcutter = open(BuildActivity.class);
		woodcutter.findViewById(R.id.buyupgrade).performClick();
		// buyupgrade finishes the running upgrade at once, paid in plombium.
		settle();
		assertEquals(4, launcher.getCurrentCity().getHouseAt(0, 0).getLevel());
		assertNull(launcher.getCurrentCity().getBuildingAction());
		// The spend lowers plombium below the starting 500, and the client value must equal the
		// server's.
		assertTrue(launcher.getPlayerData().getPlombium() < 500);
		assertEquals(launcher.getPlayerData().getPlombium(), server.profile("tester", 1).getInt("plombium"));
		launcher.buildHouse(1, 0);
		quarry = open(BuildActivity.class);
		quarry.findViewById(R.id.downgrade).performClick();
		awaitDialog(ConfirmationDialog.class).findViewById(R.id.yes_button).performClick();
		// With the slot free, the quarry downgrade is accepted, targeting level 1 at position 1.
		settle();
		ActionBuild down = launcher.getCurrentCity().getBuildingAction();
		assertEquals(1, down.getPos());
		assertEquals(1, down.getLevel());
	}

	@Test
	public void relocateHouseWithAPermit() throws Exception {
		startAsTester();
		// The relocation path calls into the city screen, so it is put in place before the first
		// tap.
		cityScreenWithoutGl();
		launcher.buildHouse(3, 1);
		SelectBuilding select = awaitDialog(SelectBuilding.class);
		select.findViewById(R.id.relocate).performClick();
		InfoDialog info = awaitDialog(InfoDialog.class);
		// The relocate button first explains the relocation in an info dialog. Dismissing that
		// dialog leaves relocation mode active for the next tap.
		assertEquals(info.getContext().getString(R.string.relocationInfo), text(info, R.id.yesnoinfo));
		info.dismiss();
		BuiltHouse woodcutter = launcher.getCurrentCity().getHouseAt(0, 0);
		// In relocation mode, tapping the woodcutter moves it to the tile chosen before, (3,1),
		// instead of opening its building screen.
		launcher.buildHouse(0, 0);
		settle();
		// The same house object is moved, so the local city keeps one instance and the old tile
		// becomes empty.
		assertSame(woodcutter, launcher.getCurrentCity().getHouseAt(3, 1));
		assertNull(launcher.getCurrentCity().getHouseAt(0, 0));
		assertEquals(2, server.city(1).getJSONArray("houses").getJSONObject(1).getInt("housingId"));
		assertEquals(13, server.city(1).getJSONArray("houses").getJSONObject(1).getInt("position"));
		// The relocation uses up the account's last item 8.
		assertEquals(0, server.owns("tester", 1, 8));
	}

	@Test
	public void boostResearchAndRecallTroops() throws Exception {
		startAsTester();
		Action research = launcher.getCurrentCity().getResearchAction();
		// Records the research end time in milliseconds, the base for the expected reduction.
		long end = research.getEnd().getTime();
		launcher.boost(research);
		BoostDialog boost = awaitDialog(BoostDialog.class);
		settle();
		ListView items = boost.findViewById(R.id.trooplist);
		View speedScroll = items.getAdapter().getView(0, null, items);
		assertEquals("Speed scroll", text(speedScroll, R.id.detailName));
		speedScroll.findViewById(R.id.use_button).performClick();
		// Using the first item ends the research earlier. 30 * 60000 is 1,800,000 ms, which is
		// half an hour.
		settle();
		assertEquals(end - 30 * 60000, research.getEnd().getTime());
		assertEquals(end - 30 * 60000, server.city(1).getJSONArray("actions").getJSONObject(0).getLong("end"));
		// One item 4 is left after the use, as the server records it.
		assertEquals(1, server.owns("tester", 1, 4));
		// the troops holding (7,6) are called back
		launcher.boost(troopAction("enforced"));
		awaitDialog(ConfirmationDialog.class).findViewById(R.id.yes_button).performClick();
		settle();
		assertNull(troopAction("enforced"));
		// The enforced action is replaced by a return action that starts from x 7.
		assertEquals(7, ((ActionTroop) troopAction("return")).getDx());
	}

	/**
	 * Returns the first troop action of the given kind in the current city, or null if there is
	 * none. The comparison is called on the kind, so an action with a null kind does not throw.
	 */
	private Action troopAction(String kind) {
		for (Action a : launcher.getCurrentCity().getTroopActions())
			if (kind.equals(a.getAction()))
				return a;
		return null;
	}

	@Test
	public void cityPickups() throws Exception {
		CityViewActivity city = startAsTester();
		cityScreenWithoutGl();
		// The daily gift is collected through the launcher. The city screen set up above is
		// reached on this path.
		launcher.fetchGift();
		settle();
		assertTrue(toast(), toast().startsWith(city.getString(R.string.yourGiftWas)));
		// Collecting the gift moves the next gift time past the server time, so an immediate
		// second request is refused.
		assertTrue(launcher.getPlayerData().getGiftTime() > launcher.getServerTime());
		launcher.fetchGift();
		settle();
		assertEquals(city.getString(R.string.giftNotReady), toast());
		// the treasure that the city screen shows from the city's accessoires
		CityAccessoire treasure = new CityAccessoire();
		// Only the id and the produce type are set, because the tap reads those to claim the
		// treasure.
		treasure.setId(1L);
		treasure.setProduces("treasure");
		launcher.tap(treasure);
		settle();
		assertTrue(toast(), toast().startsWith(city.getString(R.string.yourGiftWas)));
		// A claimed treasure is removed from the server's list of accessoires for the city.
		assertEquals(0, server.city(1).getJSONArray("accessoires").length());
		ResourceCost before = launcher.getCurrentCity().getResources();
		// The seven resource kinds are summed, because a hit citizen can give any mix of them.
		int total = before.getFlesh() + before.getGold() + before.getOre() + before.getPlant() + before.getStone() + before.getWater() + before.getWood();
		launcher.hitCitizen(new Villager());
		settle();
		ResourceCost after = launcher.getCurrentCity().getResources();
		int gift = after.getFlesh() + after.getGold() + after.getOre() + after.getPlant() + after.getStone() + after.getWater() + after.getWood() - total;
		// The citizen's gift must add between 5 and 24 resources in total.
		assertTrue("gift " + gift, gift >= 5 && gift < 25);
	}

	@Test
	public void statusPanels() throws Exception {
		// Grimbold's troops march on Ashford; the tester has used up half the stamina
		long now = System.currentTimeMillis();
		// Places an attack from city 3 onto city 1's coordinates (5,5), ending one hour from now,
		// before login. The first ping then carries it.
		server.city(3).getJSONArray("actions").put(new JSONObject().put("action", "attack").put("id", 91).put("city", 3).put("started", now)
				.put("end", now + 3600000).put("dx", 5).put("dy", 5).put("targetc", 1).put("troops", new JSONArray()));
		// Setting moves to 10 before login makes the stamina change after the potion easy to
		// check.
		server.profile("tester", 1).put("moves", 10);
		CityViewActivity city = startAsTester();
		launcher.openIncoming();
		ListView incoming = awaitDialog(IncomingDialog.class).findViewById(R.id.racelist);
		assertEquals(1, incoming.getAdapter().getCount());
		// The incoming entry names the attacker's city together with its coordinates.
		assertEquals("Grimhold (12/8)", ((ActionIncoming) incoming.getAdapter().getItem(0)).getSender(launcher));
		launcher.buffsClicked();
		ListView buffs = awaitDialog(BuffsDialog.class).findViewById(R.id.racelist);
		assertEquals("protect", ((Buff) buffs.getAdapter().getItem(0)).getBuff());
		launcher.rewardsClicked();
		RewardsDialog rewards = awaitDialog(RewardsDialog.class);
		// The rewards list is filled after the dialog opens, so the UI thread is run before
		// counting.
		settle();
		assertEquals(1, ((ListView) rewards.findViewById(R.id.racelist)).getAdapter().getCount());
		// The back button of the rewards dialog opens the content of the reward box.
		rewards.findViewById(R.id.back_button).performClick();
		GridView box = awaitDialog(BoxContentDialog.class).findViewById(R.id.gridview);
		assertEquals("Gold pouch", ((InventoryItem) box.getAdapter().getItem(0)).getName());
		// After opening the box the account holds two of item 3.
		assertEquals(2, server.owns("tester", 1, 3));
		launcher.openStaminaDialog();
		StaminaDialog stamina = awaitDialog(StaminaDialog.class);
		settle();
		ListView potions = stamina.findViewById(R.id.trooplist);
		// Uses the first stamina item in the list.
		potions.getAdapter().getView(0, null, potions).findViewById(R.id.use_button).performClick();
		settle();
		assertEquals(city.getString(R.string.itemUsed), toast());
		// The potion adds 5 moves, taking the count from 10 to 15. The launcher, the server and
		// the dialog's "15 / 20" label must all agree.
		assertEquals(15, launcher.getMoves());
		assertEquals(15, server.profile("tester", 1).getInt("moves"));
		assertEquals(city.getString(R.string.remainingStamina, "15 / 20"), text(stamina, R.id.remainingTime));
	}
}
