package de.belrivex.urland.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.belrivex.urland.GameTest;
import de.belrivex.urland.android.R;
import de.belrivex.urland.server.GameServer;
import de.belrivex.urland.stubs.GamesStandIn;
import de.belrivex.urland.view.AllianceActivity;
import de.belrivex.urland.view.ChatActivity;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.MessageActivity;
import de.belrivex.urland.view.RankingActivity;
import de.belrivex.urland.view.dialogs.ConfirmationDialog;
import de.belrivex.urland.view.dialogs.PlayerInfoDialog;
import de.belrivex.urland.view.dialogs.ReadMessageDialog;
import de.belrivex.urland.view.dialogs.ReadReportDialog;
import de.belrivex.urland.view.dialogs.WriteMessageDialog;

/**
 * Chat, messages and reports, player profiles, rankings.
 */
public class SocialJobsTest extends GameTest {

	/** The sign-in stand-in is one for the whole run: each test starts and leaves it signed out. */
	@Before
	@After
	public void signOut() {
		// Running both before and after means the sign-in done in chatGlobalAndAlliance cannot
		// carry over into whichever test runs next.
		GamesStandIn.get().signOut();
	}

	/** The server stand-in's profile of a player on world 1 (its seed as changed by the requests). */
	private JSONObject profile(long player) throws Exception {
		// Reads GameServer's private state field, then its seed JSON, by reflection. Renaming
		// either field breaks these tests only at run time.
		Field f = GameServer.class.getDeclaredField("state");
		f.setAccessible(true);
		Object state = f.get(server);
		Field seed = state.getClass().getDeclaredField("seed");
		seed.setAccessible(true);
		JSONArray ps = ((JSONObject) seed.get(state)).getJSONArray("profiles");
		// A linear scan where the first profile matching both the player and world 1 wins.
		for (int i = 0; i < ps.length(); i++)
			if (ps.getJSONObject(i).getLong("player") == player && ps.getJSONObject(i).getLong("server") == 1)
				return ps.getJSONObject(i);
		// With no match the caller's getJSONArray call throws a NullPointerException, which fails
		// the test.
		return null;
	}

	@Test
	public void chatGlobalAndAlliance() throws Exception {
		CityViewActivity city = startAsTester();
		pass(1);
		assertEquals("Hello, world!", text(city, R.id.chatmsg1));
		assertEquals("Server restarts tonight.", text(city, R.id.chatmsg2));
		city.findViewById(R.id.chatInfo).performClick();
		ChatActivity chat = open(ChatActivity.class);
		ListView global = chat.findViewById(R.id.msglist);
		assertEquals(2, global.getAdapter().getCount());
		// With the text field still empty, sending is refused with the needChatText toast, and the
		// global list stays at 2 entries.
		chat.findViewById(R.id.sendGlobeChat).performClick();
		settle();
		assertEquals(chat.getString(R.string.needChatText), toast());
		((EditText) chat.findViewById(R.id.newGlobeChat)).setText("Anyone trading ore?");
		chat.findViewById(R.id.sendGlobeChat).performClick();
		settle();
		assertEquals(3, global.getAdapter().getCount());
		// After the send the global list grows from 2 to 3, and the city view's second chat line
		// now shows the newest message and its sender.
		assertEquals("Anyone trading ore?", text(city, R.id.chatmsg2));
		assertEquals("tester", text(city, R.id.chatname2));
		// the alliance chat asks for the sign-in first
		ListView ally = chat.findViewById(R.id.allylist);
		((EditText) chat.findViewById(R.id.newAllyChat)).setText("Attack at dawn");
		chat.findViewById(R.id.sendAllyChat).performClick();
		// While signed out, the first click only brings up the sign-in confirmation. The second
		// click after "yes" is the one that sends the message.
		ConfirmationDialog signIn = awaitDialog(ConfirmationDialog.class);
		assertEquals(chat.getString(R.string.signInRequired), text(signIn, R.id.yesnoinfo));
		signIn.findViewById(R.id.yes_button).performClick();
		chat.findViewById(R.id.sendAllyChat).performClick();
		// The alliance list then holds 2 entries with the new message at index 1. The global count
		// staying at 3 shows the alliance message did not leak into global chat.
		pass(10);
		assertEquals(2, ally.getAdapter().getCount());
		assertEquals("Attack at dawn", ((de.belrivex.urland.pojo.ChatMessage) ally.getAdapter().getItem(1)).getMsg());
		assertEquals(3, global.getAdapter().getCount());
	}

	@Test
	public void messagesAndReports() throws Exception {
		CityViewActivity city = startAsTester();
		// the first ping brought the mail into the local database and acknowledged it
		assertTrue(profile(1).getJSONArray("messages").getJSONObject(0).getBoolean("ack"));
		city.findViewById(R.id.messageButton).performClick();
		MessageActivity ma = open(MessageActivity.class);
		ListView mails = ma.findViewById(R.id.msglist), reports = ma.findViewById(R.id.reportlist), sent = ma.findViewById(R.id.sentlist);
		assertEquals(1, mails.getAdapter().getCount());
		assertEquals(1, reports.getAdapter().getCount());
		// read and answer
		shadowOf(mails).performItemClick(0);
		ReadMessageDialog read = awaitDialog(ReadMessageDialog.class);
		assertEquals("Greetings, neighbour. Mind your borders.", text(read, R.id.msgtext));
		read.findViewById(R.id.answer_button).performClick();
		WriteMessageDialog write = awaitDialog(WriteMessageDialog.class);
		assertEquals("Grimbold", text(write, R.id.sendertext));
		((EditText) write.findViewById(R.id.subjecttext)).setText(" ");
		write.findViewById(R.id.answer_button).performClick();
		settle();
		assertEquals(ma.getString(R.string.needChatText), toast());
		((EditText) write.findViewById(R.id.msgtext)).setText("Mind yours.");
		write.findViewById(R.id.answer_button).performClick();
		settle();
		// A successful answer closes both the write and the read dialog. It also adds one sent
		// entry and stores the text as player 2's first message on the server.
		assertFalse(write.isShowing());
		assertFalse(read.isShowing());
		assertEquals(1, sent.getAdapter().getCount());
		JSONObject got = profile(2).getJSONArray("messages").getJSONObject(0);
		assertEquals("Mind yours.", got.getString("text"));
		// delete the read mail
		shadowOf(mails).performItemClick(0);
		// Deleting from the read dialog empties the mail list at once, with no settle needed.
		awaitDialog(ReadMessageDialog.class).findViewById(R.id.del_button).performClick();
		assertEquals(0, mails.getAdapter().getCount());
		// read a report and forward it
		shadowOf(reports).performItemClick(0);
		ReadReportDialog report = awaitDialog(ReadReportDialog.class);
		assertEquals("Spy report", text(report, R.id.subjecttext));
		assertEquals(1, ((ListView) report.findViewById(R.id.deflist)).getAdapter().getCount());
		report.findViewById(R.id.answer_button).performClick();
		write = awaitDialog(WriteMessageDialog.class);
		((EditText) write.findViewById(R.id.sendertext)).setText("Grimbold");
		write.findViewById(R.id.answer_button).performClick();
		settle();
		got = profile(2).getJSONArray("messages").getJSONObject(1);
		assertEquals("Fwd: Spy report", got.getString("subject"));
		assertTrue(got.getBoolean("report"));
		assertFalse(report.isShowing());
		assertEquals(2, sent.getAdapter().getCount());
		// clear reports (confirmed) and sent mail
		ma.findViewById(R.id.clearReports).performClick();
		// Clearing reports goes through a confirmation, while clearing sent mail below takes
		// effect on the click alone.
		awaitDialog(ConfirmationDialog.class).findViewById(R.id.yes_button).performClick();
		settle();
		assertEquals(0, reports.getAdapter().getCount());
		ma.findViewById(R.id.clearSent).performClick();
		settle();
		assertEquals(0, sent.getAdapter().getCount());
	}

	@Test
	public void playerProfileFromChatRankingAndMembers() throws Exception {
		CityViewActivity city = startAsTester();
		pass(1);
		city.findViewById(R.id.chatInfo).performClick();
		ChatActivity chat = open(ChatActivity.class);
		ListView global = chat.findViewById(R.id.msglist);
		// the server's notice has no player
		shadowOf(global).performItemClick(1);
		settle();
		assertFalse(ShadowDialog.getLatestDialog() instanceof PlayerInfoDialog);
		shadowOf(global).performItemClick(0);
		PlayerInfoDialog info = awaitDialog(PlayerInfoDialog.class);
		assertEquals("Grimbold", text(info, R.id.detailName));
		assertEquals(chat.getString(R.string.alliance) + ": Red Fang", text(info, R.id.detailShort));
		assertEquals("Orcs", text(info, R.id.race));
		assertEquals("1", text(info, R.id.cities));
		assertEquals("40", text(info, R.id.pveKills));
		assertEquals("9", text(info, R.id.pvpKills));
		info.findViewById(R.id.sendMessage).performClick();
		// The profile's send button opens the message screen with a write dialog already addressed
		// to that player.
		open(MessageActivity.class);
		assertEquals("Grimbold", text(awaitDialog(WriteMessageDialog.class), R.id.sendertext));

		city.findViewById(R.id.rankbutton).performClick();
		RankingActivity ra = open(RankingActivity.class);
		settle();
		// Position 2 of the player ranking is Wanderer, the last entry in the order checked in
		// rankings().
		shadowOf((ListView) ra.findViewById(R.id.topblist)).performItemClick(2);
		assertEquals("Wanderer", text(awaitDialog(PlayerInfoDialog.class), R.id.detailName));

		city.findViewById(R.id.allianzbutton).performClick();
		AllianceActivity aa = open(AllianceActivity.class);
		settle();
		ListView members = aa.findViewById(R.id.memberlist);
		// The member list reacts to a long click, invoked here directly. Row 0 is the tester's own
		// profile, which hides the send button.
		members.getOnItemLongClickListener().onItemLongClick(members, null, 0, 0);
		info = awaitDialog(PlayerInfoDialog.class);
		assertEquals("tester", text(info, R.id.detailName));
		assertFalse(info.findViewById(R.id.sendMessage).isShown());
	}

	@Test
	public void rankings() throws Exception {
		CityViewActivity city = startAsTester();
		city.findViewById(R.id.rankbutton).performClick();
		RankingActivity ra = open(RankingActivity.class);
		settle();
		ListView players = ra.findViewById(R.id.topblist), cities = ra.findViewById(R.id.topclist), heroes = ra.findViewById(R.id.herolist);
		// players by level (the sum of their house levels), cities by kills
		assertTrue(ranked(players), ranked(players).matches("tester (\\d+), Grimbold (\\d+), Wanderer 1"));
		assertEquals("Grimbold 49, tester 14, Wanderer 0", ranked(cities));
		// Hero rows with no value still end in the space separator, which is why "Mira (Lvl. 1) "
		// has a trailing blank.
		assertEquals("Gorak (Lvl. 5) , Aldric (Lvl. 3) , Mira (Lvl. 1) ", ranked(heroes));
		ra.findViewById(R.id.toggle2).performClick();
		settle();
		// Toggle 2 switches the hero value column to one figure, and toggle 3 to another. Checking
		// toggle 3 leaves toggle 1 unchecked.
		assertEquals("Gorak (Lvl. 5) 40, Aldric (Lvl. 3) 12, Mira (Lvl. 1) ", ranked(heroes));
		ra.findViewById(R.id.toggle3).performClick();
		settle();
		assertEquals("Gorak (Lvl. 5) 9, Aldric (Lvl. 3) 2, Mira (Lvl. 1) ", ranked(heroes));
		assertTrue(((android.widget.ToggleButton) ra.findViewById(R.id.toggle3)).isChecked());
		assertFalse(((android.widget.ToggleButton) ra.findViewById(R.id.toggle1)).isChecked());
	}

	/** A ranked list's rows as the user reads them: "name value, ...". */
	private static String ranked(ListView list) {
		// Builds each row fresh from the adapter, since the convertView is null, and joins the
		// rows as "name value" separated by ", ".
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			// Hero rows are recognised by having a detailName view and read detailName and
			// detailValue. Other rows read rl_txtHeader and rl_txtBody.
			boolean hero = row.findViewById(R.id.detailName) != null;
			b.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(hero ? R.id.detailName : R.id.rl_txtHeader)).getText()).append(' ')
					.append(((TextView) row.findViewById(hero ? R.id.detailValue : R.id.rl_txtBody)).getText());
		}
		return b.toString();
	}
}
