package de.belrivex.urland.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import de.belrivex.urland.GameTest;
import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.communication.pvp.PvpCommLink;
import de.belrivex.urland.messaging.MessageFactory;
import de.belrivex.urland.messaging.PvpArenaScheduleMessage;
import de.belrivex.urland.messaging.PvpBaseMessage;
import de.belrivex.urland.messaging.PvpDamageLabel;
import de.belrivex.urland.messaging.PvpInitMessage;
import de.belrivex.urland.messaging.PvpLoginResponse;
import de.belrivex.urland.messaging.PvpRemoveUnitMessage;
import de.belrivex.urland.messaging.PvpServerHeartbeat;
import de.belrivex.urland.messaging.PvpSkillEntry;
import de.belrivex.urland.messaging.PvpUnitAction;
import de.belrivex.urland.messaging.PvpUnitMessage;
import de.belrivex.urland.messaging.PvpUseSkill;
import de.belrivex.urland.pojo.Action;
import de.belrivex.urland.pojo.ActionTroop;
import de.belrivex.urland.pojo.Campaign;
import de.belrivex.urland.pojo.CampaignMapQuest;
import de.belrivex.urland.pojo.Hero;
import de.belrivex.urland.pojo.Troop;
import de.belrivex.urland.pojo.TroopAmount;
import de.belrivex.urland.util.FileLogic;
import de.belrivex.urland.util.PvpCommLinkInterface;
import de.belrivex.urland.view.BattleActivity;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.dialogs.ArenaChallengeDialog;
import de.belrivex.urland.view.dialogs.ArenaDialog;
import de.belrivex.urland.view.dialogs.CampaignDialog;
import de.belrivex.urland.view.dialogs.CampaignQuestDialog;
import de.belrivex.urland.view.dialogs.CampaignQuestReportDialog;
import de.belrivex.urland.view.dialogs.CampaignScoreDialog;
import de.belrivex.urland.view.dialogs.ConfirmationDialog;
import de.belrivex.urland.view.dialogs.InfoDialog;
import de.belrivex.urland.view.dialogs.PlayerInfoDialog;
import de.belrivex.urland.view.dialogs.PvpArenaChallengeDialog;
import de.belrivex.urland.view.dialogs.SelectDateTimeDialog;
import de.belrivex.urland.view.dialogs.StartPvpDialog;

/**
 * Campaigns, the campaign fights, PvP maps and the link, the arena.
 */
public class CampaignPvpJobsTest extends GameTest {

	@Test
	public void startCampaign() throws Exception {
		CityViewActivity city = startAsTester();
		BattleActivity battle = openBattle(city);
		// Row 0 is The Dark Forest, the campaign the asserts below expect.
		shadowOf((ListView) battle.findViewById(R.id.camplist)).performItemClick(0);
		CampaignDialog d = awaitDialog(CampaignDialog.class);
		// The first page's no button leads on to the hero page. shown() is needed because the
		// pager keeps its other pages, hidden, with the same ids.
		shown(d, R.id.no_button).performClick();
		pickHero(d, "Aldric");
		// Aldric is level 3: at most 3000 troops
		setTroops(d, 1, 3001);
		shown(d, R.id.yes_button).performClick();
		// 3001 is refused with a toast and the dialog stays open, so the amount can be corrected
		// in place.
		awaitToast(battle.getString(R.string.tooManyTroops));
		setTroops(d, 1, 30);
		shown(d, R.id.yes_button).performClick();
		awaitScreen("startCampaignScreen");
		settle();
		assertTrue(battle.isFinishing());
		assertEquals("The Dark Forest", launcher.getGame().getCampaign().getName());
		assertEquals(1L, campaignAction().getHero());
		// 50 swordsmen at home minus the 30 sent: 20 stay in the city.
		assertEquals(20, launcher.getCurrentCity().getTroopCount(1));
		JSONObject profile = server.profile("tester", 1);
		// Starting the campaign costs one move. The first quest brings it to 18.
		assertEquals(19, profile.getInt("moves"));
		assertEquals(1, profile.getJSONArray("campaigns").getJSONObject(0).getLong("heroId"));
	}

	@Test
	public void campaignLeaderboard() throws Exception {
		BattleActivity battle = openBattle(startAsTester());
		ListView camps = battle.findViewById(R.id.camplist);
		// The rank button sits in the row view, so the row is built from the adapter rather than
		// tapped through the list.
		camps.getAdapter().getView(0, null, camps).findViewById(R.id.rankbutton).performClick();
		ListView ranks = awaitDialog(CampaignScoreDialog.class).findViewById(R.id.herolist);
		assertEquals(2, ranks.getAdapter().getCount());
		View first = ranks.getAdapter().getView(0, null, ranks);
		assertTrue(text(first, R.id.detailShort).startsWith("Grimbold"));
		// The rows come sorted by score: 900 first, then 350.
		assertEquals("900", text(first, R.id.detailValue));
		assertEquals("350", text(ranks.getAdapter().getView(1, null, ranks), R.id.detailValue));
	}

	@Test
	public void campaignQuestFightAndReport() throws Exception {
		runCampaign(startAsTester(), 30);
		// a tap on the first quest of the campaign map
		launcher.showCampaignQuestDialog(launcher.getGame().getCampaign().getMaps().get(0).getQuests().get(0));
		CampaignQuestDialog quest = awaitDialog(CampaignQuestDialog.class);
		ListView own = quest.findViewById(R.id.attlist);
		assertEquals("30", text(own.getAdapter().getView(0, null, own), R.id.ci_amount));
		quest.findViewById(R.id.no_button).performClick();
		CampaignQuestReportDialog report = awaitDialog(CampaignQuestReportDialog.class);
		assertEquals(launcher.getString(R.string.youWon), text(report.getWindow().getDecorView(), R.id.detailShort));
		settle();
		assertEquals(18, launcher.getMoves());
		JSONObject profile = server.profile("tester", 1);
		assertEquals(18, profile.getInt("moves"));
		// The 12 kills already on the profile, plus 30 from this fight.
		assertEquals(12 + 30, profile.getLong("pveKills"));
		// The new high score must rise above 350, the lower leaderboard entry.
		assertTrue(profile.getJSONObject("campaignHigh").getLong("1") > 350);
	}

	@Test
	public void manualFightResultReported() throws Exception {
		CityViewActivity city = runCampaign(startAsTester(), 30);
		CampaignMapQuest wolves = launcher.getGame().getCampaign().getMaps().get(0).getQuests().get(0);
		launcher.showCampaignQuestDialog(wolves);
		awaitDialog(CampaignQuestDialog.class).findViewById(R.id.yes_button).performClick();
		// the battle pack is fetched first
		awaitDialog(ConfirmationDialog.class).findViewById(R.id.yes_button).performClick();
		awaitScreen("startPveScreen");
		// ManualPveScreen fought it out: 25 of the 30 left, no enemy; launcher.manualPveResult
		// sends this with the screen's quest and troop action (the screen can't be made here)
		List<TroopAmount> survivors = launcher.getCampaignTroops();
		survivors.get(0).setAmount(25);
		CommFactory.playManualCampaignQuestResult(city, launcher.getServerId(), campaignAction(), wolves, 0, 0, 0, survivors,
				launcher.getGame().getCampaign(), null);
		CampaignQuestReportDialog report = awaitDialog(CampaignQuestReportDialog.class);
		assertEquals(launcher.getString(R.string.youWon), text(report.getWindow().getDecorView(), R.id.detailShort));
		assertTrue(FileLogic.exists("rts.dat"));
		assertEquals(12 + 30, server.profile("tester", 1).getLong("pveKills"));
		// the campaign goes on with the survivors
		launcher.showCampaignQuestDialog(wolves);
		ListView own = awaitDialog(CampaignQuestDialog.class).findViewById(R.id.attlist);
		// Shows 25, the survivors reported above, not the 30 sent in.
		assertEquals("25", text(own.getAdapter().getView(0, null, own), R.id.ci_amount));
	}

	@Test
	public void enterPvpMap() throws Exception {
		CityViewActivity city = startAsTester();
		RecordingLink link = recordLink();
		BattleActivity battle = openBattle(city);
		// the dungeon takes heroes of level 10 to 25: Aldric (3) is refused
		StartPvpDialog d = pvpDialog(battle, "PvP Dungeon 10-25");
		pickHero(d, "Aldric");
		InfoDialog refused = awaitDialog(InfoDialog.class);
		assertEquals(launcher.getString(R.string.heroTooLow), text(refused.getWindow().getDecorView(), R.id.yesnoinfo));
		refused.findViewById(R.id.no_button).performClick();
		d.onBackPressed();
		d.onBackPressed();
		enterPvp(battle, "PvP 1-15");
		idleUntil(battle::isFinishing, 10, true);
		// PvP 1-15 is served on 9010, the arena on 9011.
		assertEquals(9010, link.getPort());
		// Any init message proves the login went through.
		link.await(PvpInitMessage.class, m -> true);
		// The ping is forced so the departed troops show now, not at the next timed ping.
		city.immediatePing();
		settle();
		assertEquals(20, launcher.getCurrentCity().getTroopCount(1));
		assertTrue(launcher.getCurrentCity().getTroopActions().stream().anyMatch(a -> a.getAction().equals("pvp")));
	}

	@Test
	public void pvpLink() throws Exception {
		CityViewActivity city = startAsTester();
		RecordingLink link = recordLink();
		enterPvp(openBattle(city), "PvP 1-15");
		// the login is answered with the skills (Aldric's Rage, the archers' Volley) and every unit
		List<PvpSkillEntry> skills = link.await(PvpLoginResponse.class, m -> true).getSkills();
		assertEquals(2, skills.size());
		// Skill 2 belongs to troop type 2, the archers' Volley, as cast below.
		assertTrue(skills.stream().anyMatch(e -> e.getId() == 2 && e.getSkillFor() == 2));
		List<PvpUnitMessage> units = link.await(PvpInitMessage.class, m -> true).getUnits();
		// Monsters come with troop type -100. unit() throws NoSuchElementException if a type is
		// missing.
		PvpUnitMessage swords = unit(units, 1), archers = unit(units, 2), monster = unit(units, -100);
		assertEquals(launcher.getPlayerId(), swords.player);
		// heartbeats keep the server time
		idleUntil(() -> link.received.stream().filter(m -> m instanceof PvpServerHeartbeat).count() >= 3, 10, true);
		assertTrue(Math.abs(link.getServerTime() - System.currentTimeMillis()) < 1000);
		// orders as PvpScreen gives them through the launcher: a walk, then the archers' Volley on a monster
		PvpCommLinkInterface orders = launcher.getPvpCommLink();
		orders.moveUnit(swords.id, swords.x, swords.y, swords.x + 64, swords.y, 0);
		// dx is the walk's target x: 64 to the right of where the swordsmen stood.
		assertEquals(swords.x + 64, link.await(PvpUnitAction.class, a -> a.id == swords.id && a.action.equals("walk")).dx, 0.1);
		// await returns the first matching label, so 30 is the damage of one Volley. The die
		// message awaited below must come within these four casts.
		for (int i = 0; i < 4; i++) {
			PvpUseSkill volley = new PvpUseSkill(archers.id, 2, 1);
			volley.setTargetId(monster.id);
			orders.useSkill(volley);
		}
		assertEquals(30, (int) link.await(PvpDamageLabel.class, m -> m.id.equals(monster.id)).dmg);
		link.await(PvpUnitAction.class, a -> a.id == monster.id && a.action.equals("die"));
		link.await(PvpRemoveUnitMessage.class, m -> m.id == monster.id);
		// leaving (PvpScreen.stopped) closes the link: the troops come home, the kill is counted
		orders.logout();
		// Each round forces a ping and lets the UI thread run, until the pvp action is gone.
		idleUntil(() -> {
			city.immediatePing();
			settle();
			return launcher.getCurrentCity().getTroopActions().stream().noneMatch(a -> a.getAction().equals("pvp"));
		}, 10, true);
		// All sent troops are home again: 50 swordsmen, 30 archers.
		assertEquals(50, launcher.getCurrentCity().getTroopCount(1));
		assertEquals(30, launcher.getCurrentCity().getTroopCount(2));
		// The 2 kills already on the profile, plus the monster.
		assertEquals(2 + 1, server.profile("tester", 1).getLong("pvpKills"));
	}

	@Test
	public void arenaScheduleRequestsHistoryEntry() throws Exception {
		CityViewActivity city = startAsTester();
		RecordingLink link = recordLink();
		BattleActivity battle = openBattle(city);
		pickPvp(battle, "PvP Arena");
		ArenaDialog arena = awaitDialog(ArenaDialog.class);
		ListView schedule = arena.findViewById(R.id.t1list), requests = arena.findViewById(R.id.t2list), history = arena.findViewById(R.id.t3list);
		// The three tabs fill as their requests are answered. Each holds one entry to start with.
		idleUntil(() -> schedule.getAdapter().getCount() == 1 && requests.getAdapter().getCount() == 1 && history.getAdapter().getCount() == 1, 10, true);
		assertEquals("Grimbold", text(requests.getAdapter().getView(0, null, requests), R.id.name1));
		// Grimbold's challenge, accepted for its second date
		shadowOf(requests).performItemClick(0);
		// Tapping the second date accepts the challenge for that date.
		awaitDialog(ArenaChallengeDialog.class).findViewById(R.id.date2).performClick();
		idleUntil(() -> schedule.getAdapter().getCount() == 2 && requests.getAdapter().getCount() == 0, 10, true);
		JSONObject accepted = server.list("arena").getJSONObject(0);
		assertEquals("scheduled", accepted.getString("state"));
		// The fixed date is the second one offered.
		assertEquals(accepted.getLong("date2"), accepted.getLong("date"));
		// entry: at most 100 troops in the arena
		arena.findViewById(R.id.ok_button).performClick();
		StartPvpDialog d = awaitDialog(StartPvpDialog.class);
		shown(d, R.id.no_button).performClick();
		pickHero(d, "Aldric");
		// 101 is over the arena's 100 and is refused just like the campaign limit.
		setTroops(d, 1, 101);
		shown(d, R.id.yes_button).performClick();
		awaitToast(battle.getString(R.string.tooManyTroops));
		setTroops(d, 1, 40);
		fight(d);
		assertEquals(9011, link.getPort());
		// The schedule holds the earlier entry and the fight just accepted.
		assertEquals(2, link.await(PvpArenaScheduleMessage.class, m -> true).entries.size());
	}

	@Test
	public void challengePlayer() throws Exception {
		CityViewActivity city = startAsTester();
		// Grimbold's profile, as the ranking, chat or alliance lists open it
		CommFactory.showPlayerInfo(city, launcher.getServerId(), 2L);
		awaitDialog(PlayerInfoDialog.class).findViewById(R.id.challenge).performClick();
		PvpArenaChallengeDialog d = awaitDialog(PvpArenaChallengeDialog.class);
		assertEquals("Grimbold", text(d.getWindow().getDecorView(), R.id.sendertext));
		d.findViewById(R.id.answer_button).performClick();
		// Sending without three dates is refused.
		awaitToast(city.getString(R.string.provide3Dates));
		for (int day = 1; day <= 3; day++) {
			// date1, date2 and date3 in turn, each set through its own picker dialog.
			d.findViewById(day == 1 ? R.id.date1 : day == 2 ? R.id.date2 : R.id.date3).performClick();
			SelectDateTimeDialog pick = awaitDialog(SelectDateTimeDialog.class);
			((DatePicker) pick.findViewById(R.id.date_picker)).updateDate(2031, 4, day);
			((TimePicker) pick.findViewById(R.id.time_picker)).setCurrentHour(18);
			((TimePicker) pick.findViewById(R.id.time_picker)).setCurrentMinute(30);
			// DatePicker counts months from 0. So 4 is May, and day 2 reads 02.05.2031.
			pick.findViewById(R.id.yes_button).performClick();
		}
		assertEquals("02.05.2031 18:30", text(d.getWindow().getDecorView(), R.id.date2));
		d.findViewById(R.id.answer_button).performClick();
		awaitToast(city.getString(R.string.challengeSent));
		JSONArray arena = server.list("arena");
		// The new challenge is the last entry of the list.
		JSONObject sent = arena.getJSONObject(arena.length() - 1);
		assertEquals(2, sent.getLong("p2"));
		assertEquals("request", sent.getString("state"));
		// Expects 18:30 on the first day, read as UTC epoch milliseconds.
		assertEquals(java.time.Instant.parse("2031-05-01T18:30:00Z").toEpochMilli(), sent.getLong("date1"));
	}

	// ---------------------------------------------------------------- helpers

	/** The PvP list entry of that name in the battle screen, tapped. */
	static void pickPvp(BattleActivity battle, String name) {
		ListView maps = battle.findViewById(R.id.itemlist);
		for (int i = 0; i < maps.getAdapter().getCount(); i++)
			if (((Campaign) maps.getAdapter().getItem(i)).getName().equals(name)) {
				shadowOf(maps).performItemClick(i);
				return;
			}
		// An unknown map fails the test instead of returning quietly.
		fail("no map " + name);
	}

	/** The StartPvpDialog of that map, on its hero page. */
	StartPvpDialog pvpDialog(BattleActivity battle, String map) {
		pickPvp(battle, map);
		StartPvpDialog d = awaitDialog(StartPvpDialog.class);
		shown(d, R.id.no_button).performClick();
		return d;
	}

	/** The way onto a PvP map: Aldric with 30 swordsmen and 10 archers onto the map, as far as the link's login. */
	void enterPvp(BattleActivity battle, String map) {
		StartPvpDialog d = pvpDialog(battle, map);
		pickHero(d, "Aldric");
		setTroops(d, 1, 30);
		setTroops(d, 2, 10);
		fight(d);
	}

	/** The troop page's OK: the battle pack, then PvpScreen, whose first render reports it has loaded. */
	void fight(StartPvpDialog d) {
		shown(d, R.id.yes_button).performClick();
		awaitDialog(ConfirmationDialog.class).findViewById(R.id.yes_button).performClick();
		awaitScreen("startPvpScreen");
		// PvpScreen can't render here, so its loaded signal is given by hand.
		launcher.onPvpScreenLoaded();
		settle();
	}

	static PvpUnitMessage unit(List<PvpUnitMessage> units, int troopType) {
		return units.stream().filter(u -> u.troopType == troopType).findFirst().get();
	}

	/**
	 * The launcher's PvP link as the program runs it, except that what it hands PvpScreen (which
	 * can't be made here: no GL) is kept for the test; heartbeats go to the link's own clock.
	 */
	static class RecordingLink extends PvpCommLink {
		/**
		 * dispatch adds while await streams the list. A copy-on-write list lets both happen at
		 * once.
		 */
		final List<PvpBaseMessage> received = new CopyOnWriteArrayList<>();

		RecordingLink(Activity a) {
			super(a);
		}

		@Override
		protected void dispatch(String message) {
			// Every message is parsed and kept, heartbeats included.
			PvpBaseMessage m = MessageFactory.parse(message);
			received.add(m);
			// Only heartbeats go on to the real handling. Everything else would have gone to
			// PvpScreen.
			if (m instanceof PvpServerHeartbeat)
				super.dispatch(message);
		}

		int getPort() {
			return port;
		}

		@SuppressWarnings("unchecked")
		<T extends PvpBaseMessage> T await(Class<T> type, Predicate<T> p) {
			// A one-element array, because the lambda can't assign a local.
			Object[] found = new Object[1];
			// The first match in arrival order is returned, and nothing is removed. Awaiting the
			// same type twice returns the same message unless the predicate tells them apart.
			idleUntil(() -> (found[0] = received.stream().filter(m -> type.isInstance(m) && p.test((T) m)).findFirst().orElse(null)) != null, 10, true);
			return (T) found[0];
		}
	}

	/** Puts a RecordingLink in the launcher, where getPvpCommLink() finds it. */
	RecordingLink recordLink() throws Exception {
		RecordingLink link = new RecordingLink(launcher);
		// Set by reflection on the private field, so renaming pvpCommLink breaks this.
		Field f = AndroidLauncher.class.getDeclaredField("pvpCommLink");
		f.setAccessible(true);
		f.set(launcher, link);
		return link;
	}


	/** The way into a campaign: the first campaign with Aldric and the given swordsmen, up to the campaign screen. */
	CityViewActivity runCampaign(CityViewActivity city, int swordsmen) {
		BattleActivity battle = openBattle(city);
		shadowOf((ListView) battle.findViewById(R.id.camplist)).performItemClick(0);
		CampaignDialog d = awaitDialog(CampaignDialog.class);
		shown(d, R.id.no_button).performClick();
		pickHero(d, "Aldric");
		setTroops(d, 1, swordsmen);
		shown(d, R.id.yes_button).performClick();
		awaitScreen("startCampaignScreen");
		settle();
		return city;
	}

	/** The battle screen behind the city view's campaign button. */
	BattleActivity openBattle(CityViewActivity city) {
		city.findViewById(R.id.campButton).performClick();
		return open(BattleActivity.class);
	}

	/** Taps the named hero in the dialog's hero list. */
	static void pickHero(Dialog d, String name) {
		ListView heroes = shown(d, R.id.trooplist);
		for (int i = 0; i < heroes.getAdapter().getCount(); i++)
			if (((Hero) heroes.getAdapter().getItem(i)).getName().equals(name)) {
				shadowOf(heroes).performItemClick(i);
				return;
			}
		fail("no hero " + name);
	}

	/** Types an amount into the troop row of the dialog's troop list. */
	static void setTroops(Dialog d, long troopId, int amount) {
		ListView troops = shown(d, R.id.trooplist);
		ListAdapter a = troops.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (((Troop) a.getItem(i)).getId() == troopId) {
				((EditText) a.getView(i, null, troops).findViewById(R.id.amountInput)).setText(Integer.toString(amount));
				return;
			}
		fail("no troop " + troopId);
	}

	/** The running campaign's troop action of the current city, as the last ping shows it. */
	ActionTroop campaignAction() {
		for (Action a : launcher.getCurrentCity().getTroopActions())
			if (a.getAction().equals("campaign"))
				return (ActionTroop) a;
		// fail throws. The return only satisfies the compiler.
		fail("no campaign action");
		return null;
	}

	/**
	 * Runs the UI thread until the program switches to a libGDX screen (UrLand.method): the screen
	 * can't be built here (no GL), so the switch ends in the missing native code.
	 */
	static void awaitScreen(String method) {
		try {
			settle();
		} catch (UnsatisfiedLinkError e) {
			for (StackTraceElement s : e.getStackTrace())
				if (s.getMethodName().equals(method))
					return;
			// Any other missing native is a real failure.
			throw e;
		}
		// settle() ran through without reaching a screen.
		fail(method + " not called");
	}

	/** The view with this id on the dialog's page now shown (the pager keeps its neighbours, hidden). */
	@SuppressWarnings("unchecked")
	static <T extends View> T shown(Dialog d, int id) {
		return (T) shown(d.getWindow().getDecorView(), id);
	}

	static View shown(View v, int id) {
		// isShown() needs the view and all its parents visible, so hidden pager pages are skipped.
		if (v.getId() == id && v.isShown())
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = shown(((ViewGroup) v).getChildAt(i), id);
				if (r != null)
					return r;
			}
		// Null when no visible view has the id.
		return null;
	}
}
