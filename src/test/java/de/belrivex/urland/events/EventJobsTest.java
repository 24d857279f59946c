/*
 * Exercises quests, event item trades, the events hub, the hero tournament, score boards, server
 * announcements and three mini-games. Each test begins with startAsTester, drives activities and
 * dialogs by clicks, and checks both the launcher's state and the test server's records. Push
 * messages are simulated by handing a Bundle to a new GcmListenerService, and the mini-games are
 * driven by calling the launcher as their screens would. The helpers row and event look entries up
 * by name and fail with that name when none matches.
 */
package de.belrivex.urland.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import de.belrivex.urland.GameTest;
import de.belrivex.urland.android.R;
import de.belrivex.urland.gcm.GcmListenerService;
import de.belrivex.urland.pojo.Event;
import de.belrivex.urland.pojo.EventReward;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.pojo.Quest;
import de.belrivex.urland.pojo.RankHero;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.HeroTournamentActivity;
import de.belrivex.urland.view.QuestsActivity;
import de.belrivex.urland.view.dialogs.ConfirmationDialog;
import de.belrivex.urland.view.dialogs.EventListDialog;
import de.belrivex.urland.view.dialogs.PlombEventDialog;
import de.belrivex.urland.view.dialogs.QuestViewDialog;
import de.belrivex.urland.view.dialogs.StaminaDialog;
import de.belrivex.urland.view.dialogs.TournamentRegisterDialog;
import de.belrivex.urland.view.dialogs.TournamentScoresDialog;
import de.belrivex.urland.view.dialogs.ServerMessageDialog;
import de.belrivex.urland.view.dialogs.EventTradeDialog;
import de.belrivex.urland.view.dialogs.GiftNotificationDialog;
import de.belrivex.urland.view.dialogs.InfoDialog;

/**
 * Quests, events, tournaments and the mini-games.
 */
public class EventJobsTest extends GameTest {

	/** A push message as GCM hands it to the program. */
	private static void push(String json) {
		// The JSON goes under the "data" key; its msgid field decides what the push does, as the
		// questNotification and syncMsg calls below show.
		Bundle b = new Bundle();
		b.putString("data", json);
		new GcmListenerService().onMessageReceived("sender", b);
	}

	@Test
	public void questIsTakenWithAPickedRewardAndItsFinishIsShown() throws Exception {
		CityViewActivity city = startAsTester();
		city.findViewById(R.id.questButton).performClick();
		QuestsActivity qa = open(QuestsActivity.class);
		settle();
		ListView quests = qa.findViewById(R.id.shoplist);
		// Linear search for the quest named Together, with no bound, so the list is expected to
		// hold it.
		int pos = 0;
		while (!"Together".equals(((Quest) quests.getAdapter().getItem(pos)).getName()))
			pos++;
		shadowOf(quests).performItemClick(pos);
		QuestViewDialog d = awaitDialog(QuestViewDialog.class);
		assertEquals(city.getString(R.string.pickReward), text(d, R.id.reward));
		assertEquals("Gold pouch", text(d, R.id.rewardName2));
		// no reward picked yet
		d.findViewById(R.id.ok_button).performClick();
		// Confirming without a pick only toasts needPickReward and leaves the dialog usable for
		// the pick below.
		assertEquals(city.getString(R.string.needPickReward), ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.reward2).performClick();
		// a refused acceptance (here: the session has expired) leaves the quest open
		QuestViewDialog refused = d;
		withExpiredSession(() -> {
			refused.findViewById(R.id.ok_button).performClick();
			settle();
		});
		// Quest 4's taken value is still 0, so the refused request changed nothing locally and the
		// same row can be tapped again.
		assertEquals(0, launcher.getQuestDao().loadItem(1L, 4L).getTaken());
		shadowOf(quests).performItemClick(pos);
		d = awaitDialog(QuestViewDialog.class);
		d.findViewById(R.id.reward2).performClick();
		d.findViewById(R.id.ok_button).performClick();
		settle();
		// taken; the reload finishes it (tester leads an alliance) and pays the picked reward
		assertEquals(1, server.owns("tester", 1, 3));
		assertTrue(launcher.getQuestDao().loadItem(1L, 4L).getFinished() > 0);

		// The push with qid 4 opens a new QuestViewDialog for the finished quest; fin != d shows
		// it is not the earlier dialog.
		push("{\"msgid\":\"questNotification\",\"qid\":4}");
		QuestViewDialog fin = awaitDialog(QuestViewDialog.class);
		assertTrue(fin != d);
		assertEquals("Gold pouch", text(fin, R.id.rewardName));
	}

	@Test
	public void eventItemsAreTurnedInForTheReward() throws Exception {
		startAsTester().findViewById(R.id.questButton).performClick();
		QuestsActivity qa = open(QuestsActivity.class);
		settle();
		ListView events = qa.findViewById(R.id.itemlist);
		assertEquals(1, events.getAdapter().getCount());
		// getView with a null convertView inflates a fresh row, as the list would for its first
		// entry.
		View row = events.getAdapter().getView(0, null, events);
		assertEquals("3x Lucky clover", text(row, R.id.detailName));
		assertEquals("3", text(row, R.id.amount));
		EditText amount = row.findViewById(R.id.amountInput);
		assertEquals("1", amount.getText().toString());
		// an emptied amount trades nothing
		amount.setText("");
		row.findViewById(R.id.use_button).performClick();
		// two trades typed where the three clovers buy one: the server refuses
		amount.setText("2");
		row.findViewById(R.id.use_button).performClick();
		settle();
		// The refused trade leaves all three clovers, item 24, on the server.
		assertEquals(qa.getString(R.string.tradeNotPossible), toast());
		assertEquals(3, server.owns("tester", 1, 24));
		amount.setText("1");
		row.findViewById(R.id.use_button).performClick();
		settle();
		assertEquals(qa.getString(R.string.successfullyTraded), toast());
		assertEquals(0, server.owns("tester", 1, 24));
		// One trade uses the three clovers and pays three of item 9; the client's inventory for
		// item 24 also drops to 0.
		assertEquals(3, server.owns("tester", 1, 9));
		assertEquals(0, launcher.getInventoryAmount(24));
	}

	/** The event icon of the city screen (callback.showEvents): the events hub lists the events it dispatches. */
	private ListView openEventList() {
		launcher.showEvents();
		return awaitDialog(EventListDialog.class).findViewById(R.id.racelist);
	}

	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((Event) list.getAdapter().getItem(i)).getName()))
				return i;
		// Failing with the name makes a missing event easy to spot in the test report.
		throw new AssertionError(name);
	}

	@Test
	public void eventsHubListsTheEventsAndShowsPlombiumProgress() {
		startAsTester();
		ListView list = openEventList();
		// traders (kind 1) and the item trade (kind 2) have screens of their own
		assertEquals(6, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Lucky chest", text(first, R.id.detailName));
		shadowOf(list).performItemClick(row(list, "Plombium week"));
		PlombEventDialog d = awaitDialog(PlombEventDialog.class);
		settle();
		assertEquals("Plombium week", text(d, R.id.detailName));
		// The bar holds the raw count 120, not a percentage, which would be 24 for 120 of 500.
		assertEquals("120/500", text(d, R.id.progressText));
		assertEquals(120, ((ProgressBar) d.findViewById(R.id.progressbar)).getProgress());
		assertEquals(2, ((ListView) d.findViewById(R.id.sd_listView)).getAdapter().getCount());
	}

	@Test
	public void heroJoinsTheTournamentAndAttacksARankedHero() throws Exception {
		startAsTester();
		ListView events = openEventList();
		shadowOf(events).performItemClick(row(events, "Hero tournament"));
		HeroTournamentActivity ht = open(HeroTournamentActivity.class);
		settle();
		ListView ranking = ht.findViewById(R.id.topclist);
		// Before registering, the ranking holds one hero and the unregistered panel shows.
		assertEquals(1, ranking.getAdapter().getCount());
		assertEquals(View.VISIBLE, ht.findViewById(R.id.unregistered).getVisibility());

		ht.findViewById(R.id.btn_reg).performClick();
		TournamentRegisterDialog reg = awaitDialog(TournamentRegisterDialog.class);
		// "yes" before a hero is picked sends nothing
		reg.findViewById(R.id.yes_button).performClick();
		settle();
		// No toast means no request was answered, since none was sent without a hero.
		assertNull(toast());
		// Picking the first hero and then the bow button registers it; choosebow is the weapon,
		// shown below as chosenWeapon2.
		shadowOf((ListView) reg.findViewById(R.id.trooplist)).performItemClick(0);
		reg.findViewById(R.id.choosebow).performClick();
		settle();
		assertEquals(ht.getString(R.string.tregSuccess), toast());
		// The new hero joins the ranking, now two rows, and the registered panel replaces the
		// unregistered one.
		assertEquals(2, ranking.getAdapter().getCount());
		assertEquals(View.VISIBLE, ht.findViewById(R.id.registered).getVisibility());
		assertEquals("Aldric", text(ht, R.id.heroname));
		assertEquals(ht.getString(R.string.chosenWeapon2), text(ht, R.id.heroweapon));

		// Gorak (rank 1) is far stronger: Aldric loses, the ranks stay
		shadowOf(ranking).performItemClick(0);
		awaitDialog(ConfirmationDialog.class).findViewById(R.id.yes_button).performClick();
		settle();
		assertEquals(ht.getString(R.string.tournloose), toast());
		assertEquals("Gorak", ((RankHero) ranking.getAdapter().getItem(0)).getName());
		// The attack used one move, leaving 19.
		assertEquals(19, launcher.getMoves());

		// without stamina the stamina dialog comes instead of the attack
		launcher.setMoves(0);
		// With moves at 0 the same tap opens StaminaDialog and no attack is confirmed.
		shadowOf(ranking).performItemClick(0);
		awaitDialog(StaminaDialog.class);
	}

	@Test
	public void scoreEventShowsItsScoreboard() {
		startAsTester();
		ListView events = openEventList();
		shadowOf(events).performItemClick(row(events, "Wolf hunt"));
		TournamentScoresDialog d = awaitDialog(TournamentScoresDialog.class);
		settle();
		ListView scores = d.findViewById(R.id.herolist);
		assertEquals(2, scores.getAdapter().getCount());
		View first = scores.getAdapter().getView(0, null, scores);
		assertEquals("1", text(first, R.id.position));
		// The first row shows position 1 and a name followed by a parenthesised part, with 40 as
		// its value.
		assertTrue(text(first, R.id.detailShort).startsWith("Grimbold ("));
		assertEquals("40", text(first, R.id.detailValue));
	}

	@Test
	public void serverAnnouncementsOpenTheEventsAndTheTraders() {
		CityViewActivity city = startAsTester();
		View panel = city.findViewById(R.id.servermsgpanel);
		// The banner already shows at start, with the latest announcement's text.
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("Welcome to Urland", text(city, R.id.servermsg));
		panel.performClick();
		ListView msgs = awaitDialog(ServerMessageDialog.class).findViewById(R.id.racelist);
		assertEquals("Try the lucky chest and the wheel.", text(msgs.getAdapter().getView(2, null, msgs), R.id.rl_txtHeader));
		// Announcement rows lead elsewhere: row 2 opens the events list here, and row 1 opens the
		// item trade below.
		shadowOf(msgs).performItemClick(2);
		awaitDialog(EventListDialog.class);

		// a new announcement (push syncMsg) brings the banner back
		push("{\"msgid\":\"syncMsg\",\"serverid\":1}");
		// The sync the push triggers is asynchronous, so visibility is polled.
		idleUntil(() -> panel.getVisibility() == View.VISIBLE, 10, true);
		panel.performClick();
		msgs = awaitDialog(ServerMessageDialog.class).findViewById(R.id.racelist);
		shadowOf(msgs).performItemClick(1);
		awaitDialog(EventTradeDialog.class);
	}

	private Event event(String name) {
		for (Event e : launcher.getEvents())
			if (name.equals(e.getName()))
				return e;
		throw new AssertionError(name);
	}

	/*
	 * The mini-games' screens (libGDX) can't be made here: each test calls the launcher as the
	 * screen does, and what the program hands back to a screen (the open chest, the wheel's turn,
	 * the chest's reset before the itemDelivered toast) stops there.
	 */

	@Test
	public void luckyChestOpensAndItsItemIsAccepted() throws Exception {
		startAsTester();
		Event chest = event("Lucky chest");
		// a chest tapped (LuckyChestScreen.openChest)
		launcher.openChest(chest);
		settle();
		// Opening leaves two of item 22 on both the server and the client.
		assertEquals(2, server.owns("tester", 1, 22));
		assertEquals(2, launcher.getInventoryAmount(22));
		// The chest's contents are read from the server profile, each item's id under "t"; the
		// first becomes the one to accept.
		JSONArray offered = server.profile("tester", 1).getJSONObject("chest").getJSONArray("items");
		long found = offered.getJSONObject(0).getLong("t");
		// three of the event's four rewards are in the chest
		long other = 0;
		for (EventReward r : chest.getRewards()) {
			other = r.getItem();
			for (int i = 0; i < offered.length(); i++)
				if (offered.getJSONObject(i).getLong("t") == r.getItem())
					other = 0;
			if (other > 0)
				break;
		}
		// an item that is not in the chest is refused
		launcher.openChestAccept(chest, launcher.loadItem(other));
		settle();
		assertEquals(launcher.getString(R.string.chestOpenError), toast());
		// The count is taken before accepting so the single added item can be checked.
		long had = server.owns("tester", 1, found);
		launcher.openChestAccept(chest, launcher.loadItem(found));
		settle();
		assertEquals(had + 1, server.owns("tester", 1, found));
	}

	@Test
	public void stoneKickerShotsAreSentAndAHitShowsThePrize() throws Exception {
		startAsTester();
		Event kicker = event("Stone kicker");
		Item key = kicker.getRequirement().getReqItem();
		// the info panel tapped, then shots as StoneKickerScreen.sendPlayResult sends them
		assertTrue(launcher.checkEvent(kicker));
		// A shot with last argument 2 is a hit: the prize dialog names Stone crate and one of item
		// 2 arrives.
		launcher.sendHitBoxresult(key, kicker.getId(), 1, 2);
		settle();
		assertEquals("Stone crate", text(awaitDialog(GiftNotificationDialog.class), R.id.detailName));
		assertEquals(1, server.owns("tester", 1, 2));
		for (int shot = 0; shot < 2; shot++) {
			launcher.sendHitBoxresult(key, kicker.getId(), 1, 0);
			settle();
		}
		// misses: the next round, no prize
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof GiftNotificationDialog).count());
		assertEquals(0, server.owns("tester", 1, 22));
		// no key left to play with
		assertTrue(!launcher.checkEvent(kicker));
		// With the key gone checkEvent fails and an info dialog names the one missing Chest key.
		assertEquals(launcher.getString(R.string.eventItemsMissing, 1, "Chest key"), text(awaitDialog(InfoDialog.class), R.id.yesnoinfo));
	}

	@Test
	public void wheelSpinsForAPrize() throws Exception {
		startAsTester();
		Event wheel = event("Wheel of fortune");
		// Each reward's owned count is saved so the spin's prize can be told apart afterwards.
		long[] had = new long[wheel.getRewards().size()];
		for (int i = 0; i < had.length; i++)
			had[i] = server.owns("tester", 1, wheel.getRewards().get(i).getItem());
		// the spin button (WheelScreen.turnWheel)
		assertTrue(launcher.checkEvent(wheel));
		launcher.openChest(wheel);
		settle();
		assertEquals(2, server.owns("tester", 1, 22));
		assertEquals(2, launcher.getInventoryAmount(22));
		Item won = null;
		// The prize is the reward whose count rose by exactly one; if several did the last wins,
		// and if none did won stays null and the check below throws.
		for (int i = 0; i < had.length; i++)
			if (server.owns("tester", 1, wheel.getRewards().get(i).getItem()) == had[i] + 1)
				won = wheel.getRewards().get(i).getItemType();
		// once the wheel stops (WheelScreen.showPrize)
		launcher.openPrizeDialog(won);
		assertEquals(won.getName(), text(awaitDialog(GiftNotificationDialog.class), R.id.detailName));
	}
}
