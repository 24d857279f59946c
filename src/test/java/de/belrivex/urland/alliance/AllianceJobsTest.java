/*
 * Exercises the alliance screen opened from the city view: browsing and applying, creating and
 * dissolving, ranks and kicks, applications against the member cap, editing and upgrading, buffs
 * and donations. Tests read and change the test server's seed JSON through reflection. Changes
 * made before openAlliances set up what the screen's first load sees. Outcomes are then checked on
 * the server's data as well as in the views, dialogs and toasts.
 */
package de.belrivex.urland.alliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import de.belrivex.urland.GameTest;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.AllianceBuff;
import de.belrivex.urland.server.GameServer;
import de.belrivex.urland.view.AllianceActivity;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.dialogs.AllianceBuffDialog;
import de.belrivex.urland.view.dialogs.AllianceEditDialog;
import de.belrivex.urland.view.dialogs.AllianceInfoDialog;
import de.belrivex.urland.view.dialogs.AllianceMemberDialog;
import de.belrivex.urland.view.dialogs.AllianceUpgradeDialog;
import de.belrivex.urland.view.dialogs.ApplicationsDialog;
import de.belrivex.urland.view.dialogs.ConfirmationDialog;
import de.belrivex.urland.view.dialogs.CreateAllianceDialog;
import de.belrivex.urland.view.dialogs.DonateDialog;
import de.belrivex.urland.view.dialogs.InfoDialog;

/** Alliances from the city view's alliance button. */
public class AllianceJobsTest extends GameTest {

	/**
	 * settle after open lets the screen's requests finish, so the lists hold their rows before a
	 * test counts or clicks them.
	 */
	private AllianceActivity openAlliances(CityViewActivity city) {
		city.findViewById(R.id.allianzbutton).performClick();
		AllianceActivity aa = open(AllianceActivity.class);
		settle();
		return aa;
	}

	/** The server stand-in's world (its seed as changed by the requests). */
	private JSONObject world() throws Exception {
		// Reaches GameServer's private state and then its seed through reflection. The returned
		// object is the live one, so reads show what requests changed and writes change what later
		// requests see.
		Field f = GameServer.class.getDeclaredField("state");
		f.setAccessible(true);
		Object state = f.get(server);
		Field seed = state.getClass().getDeclaredField("seed");
		seed.setAccessible(true);
		return (JSONObject) seed.get(state);
	}

	/**
	 * Returns the first entry of the named array whose key equals value, or null when none match.
	 * optLong yields 0 for a missing key, so a value of 0 also matches entries without it.
	 * Profiles exist per world, so for "profiles" only world-1 entries count.
	 */
	private JSONObject find(String list, String key, long value) throws Exception {
		JSONArray a = world().getJSONArray(list);
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).optLong(key) == value && (!list.equals("profiles") || a.getJSONObject(i).getLong("server") == 1))
				return a.getJSONObject(i);
		return null;
	}

	/**
	 * Presses yes on the newest dialog, so call it right after the confirmation appears; then it
	 * waits for the requests that follow.
	 */
	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
		settle();
	}

	@Test
	public void browseAndViewAnAlliance() throws Exception {
		AllianceActivity aa = openAlliances(startAsTester());
		ListView list = aa.findViewById(R.id.alliancelist);
		// The seed holds two alliances, and row 1 is the one opened below.
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		AllianceInfoDialog info = awaitDialog(AllianceInfoDialog.class);
		assertEquals("Red Fang", text(info, R.id.detailName));
		assertEquals("Grimbold", text(info, R.id.detailShort));
		assertEquals("1/5", text(info, R.id.members));
		assertEquals("We bite.", text(info, R.id.detailtext));
		// the client's check: a member of an alliance is told to leave it first
		info.dismiss();
		// The row's use button is reached through a fresh getView. For a player already in an
		// alliance it shows leaveFirst, and alliance 2's application list stays empty.
		list.getAdapter().getView(1, null, list).findViewById(R.id.use_button).performClick();
		assertEquals(aa.getString(R.string.leaveFirst), text(awaitDialog(InfoDialog.class), R.id.yesnoinfo));
		assertEquals(0, find("alliances", "id", 2).getJSONArray("applications").length());
	}

	@Test
	public void applyOnlyWithoutAnAlliance() throws Exception {
		AllianceActivity aa = openAlliances(startAs("Wanderer", "wander"));
		ListView list = aa.findViewById(R.id.alliancelist);
		// A player without an alliance applies to row 0. Alliance 1 then lists two applications,
		// one already in the seed plus this one.
		list.getAdapter().getView(0, null, list).findViewById(R.id.use_button).performClick();
		settle();
		assertEquals(aa.getString(R.string.applicationSent), toast());
		assertEquals(2, find("alliances", "id", 1).getJSONArray("applications").length());
	}

	@Test
	public void creatingNeedsATavern() throws Exception {
		// Wanderer has no tavern
		AllianceActivity wa = openAlliances(startAs("Wanderer", "wander"));
		wa.findViewById(R.id.createAlliance).performClick();
		// Instead of the create dialog, an InfoDialog carrying requireTavern opens.
		assertEquals(wa.getString(R.string.requireTavern), text(awaitDialog(InfoDialog.class), R.id.yesnoinfo));
	}

	@Test
	public void createAnAlliance() throws Exception {
		// Removing player 1's world-1 alliance entry before startAsTester lets the first load see
		// a player free to create an alliance.
		find("profiles", "player", 1).remove("alliance");
		AllianceActivity aa = openAlliances(startAsTester());
		aa.findViewById(R.id.createAlliance).performClick();
		CreateAllianceDialog d = awaitDialog(CreateAllianceDialog.class);
		// no minimum level: the dialog stays open
		((EditText) d.findViewById(R.id.allianceName)).setText("Ashen Guard");
		((EditText) d.findViewById(R.id.minLevel)).setText("");
		// With an empty minimum level the dialog simply stays showing.
		d.findViewById(R.id.ok_button).performClick();
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.allianceName)).setText("Ash");
		((EditText) d.findViewById(R.id.minLevel)).setText("2");
		// A three-letter name with a valid level is refused with the invalidNameLength toast, and
		// the dialog stays open for the next try.
		d.findViewById(R.id.ok_button).performClick();
		settle();
		assertEquals(aa.getString(R.string.invalidNameLength), toast());
		((EditText) d.findViewById(R.id.allianceName)).setText("Ashen Guard");
		d.findViewById(R.id.ok_button).performClick();
		settle();
		assertTrue(aa.isFinishing());
		// The new alliance is the third entry of the seed array, after the two seeded ones. The
		// player joins it with rank 1.
		JSONObject a = world().getJSONArray("alliances").getJSONObject(2);
		assertEquals("Ashen Guard", a.getString("name"));
		assertEquals(2, a.getInt("min"));
		assertEquals(a.getLong("id"), (long) launcher.getPlayerData().getAlliance());
		assertEquals(1, launcher.getPlayerData().getAllianceRank());
	}

	@Test
	public void leaderDissolvesTheAlliance() throws Exception {
		AllianceActivity aa = openAlliances(startAsTester());
		// For this player, leaving means dissolving: the confirmation text is deleteAlliance.
		// Afterwards alliance 1 is gone from the seed and the player's alliance reads 0.
		aa.findViewById(R.id.leaveAlliance).performClick();
		assertEquals(aa.getString(R.string.deleteAlliance), text(awaitDialog(ConfirmationDialog.class), R.id.yesnoinfo));
		confirm();
		assertEquals(aa.getString(R.string.allianceLeft), toast());
		assertTrue(aa.isFinishing());
		assertNull(find("alliances", "id", 1));
		assertEquals(0, (int) launcher.getPlayerData().getAlliance());
	}

	@Test
	public void changeRankAndKickALowerMember() throws Exception {
		// Puts player 3 into alliance 1 at rank 3, so the member list gains a second row after the
		// tester's own.
		find("profiles", "player", 3).put("alliance", 1).put("allrank", 3);
		AllianceActivity aa = openAlliances(startAsTester());
		ListView members = aa.findViewById(R.id.memberlist);
		assertEquals(2, members.getAdapter().getCount());
		// the leader's own row (no higher rank than his) opens nothing
		shadowOf(members).performItemClick(0);
		// Row 0 is the tester's own, and clicking it must not make an AllianceMemberDialog the
		// newest dialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof AllianceMemberDialog);
		shadowOf(members).performItemClick(1);
		AllianceMemberDialog d = awaitDialog(AllianceMemberDialog.class);
		assertEquals("Wanderer", text(d, R.id.detailName));
		((NumberPicker) d.findViewById(R.id.spinner)).setValue(2);
		// The no button applies the rank set on the picker and closes the dialog; the server then
		// stores allrank 2.
		d.findViewById(R.id.no_button).performClick();
		settle();
		assertFalse(d.isShowing());
		assertEquals(2, find("profiles", "player", 3).getInt("allrank"));
		shadowOf(members).performItemClick(1);
		// The kick asks for confirmation. After it, the profile has no alliance key and the member
		// list shrinks to one row.
		awaitDialog(AllianceMemberDialog.class).findViewById(R.id.kickbutton).performClick();
		confirm();
		assertEquals(aa.getString(R.string.playerRemoved), toast());
		assertFalse(find("profiles", "player", 3).has("alliance"));
		assertEquals(1, members.getAdapter().getCount());
	}

	@Test
	public void acceptAndRejectApplications() throws Exception {
		// Adds an application from player 2 next to the one already in the seed, so the dialog
		// lists two.
		find("alliances", "id", 1).getJSONArray("applications").put(new JSONObject().put("id", 2).put("player", 2).put("date", 0));
		AllianceActivity aa = openAlliances(startAsTester());
		aa.findViewById(R.id.applicances).performClick();
		ApplicationsDialog d = awaitDialog(ApplicationsDialog.class);
		ListView apps = d.findViewById(R.id.trooplist);
		assertEquals(2, apps.getAdapter().getCount());
		// Both clicks target row 0. Accepting removes that row at once, so the second click denies
		// the other application. Player 3 joins alliance 1, while player 2 keeps the alliance 2 it
		// already had.
		apps.getAdapter().getView(0, null, apps).findViewById(R.id.appaccept).performClick();
		apps.getAdapter().getView(0, null, apps).findViewById(R.id.appdeny).performClick();
		settle();
		assertEquals(0, apps.getAdapter().getCount());
		assertEquals(0, find("alliances", "id", 1).getJSONArray("applications").length());
		assertEquals(1, find("profiles", "player", 3).getLong("alliance"));
		assertEquals(2, find("profiles", "player", 2).getLong("alliance"));
		d.dismiss();
		settle();
		// Once the dialog is closed and requests have settled, the screen's member count reads 2.
		assertEquals("2", ((TextView) aa.findViewById(R.id.allianceMembers)).getText().toString());
	}

	@Test
	public void acceptStopsAtTheMemberCap() throws Exception {
		// At level 1 five places exist. The tester plus three added members take four, accepting
		// the seeded application fills the fifth, and the application from 53 is then refused.
		find("alliances", "id", 1).put("level", 1);
		// four of five places are taken, and Member3 applies too
		for (int i = 0; i < 4; i++) {
			// Each added account gets a world-1 profile. The first three are placed in alliance 1
			// at rank 3, and the fourth stays free to apply.
			world().getJSONArray("accounts").put(new JSONObject().put("id", 50 + i).put("username", "Member" + i).put("password", "x"));
			JSONObject p = new JSONObject().put("player", 50 + i).put("server", 1).put("raceId", 1);
			world().getJSONArray("profiles").put(i < 3 ? p.put("alliance", 1).put("allrank", 3) : p);
		}
		find("alliances", "id", 1).getJSONArray("applications").put(new JSONObject().put("id", 53).put("player", 53).put("date", 0));
		AllianceActivity aa = openAlliances(startAsTester());
		aa.findViewById(R.id.applicances).performClick();
		ListView apps = awaitDialog(ApplicationsDialog.class).findViewById(R.id.trooplist);
		// Row 0 is first the seeded application, player 3's. Once it is accepted, row 0 becomes
		// the one from 53.
		apps.getAdapter().getView(0, null, apps).findViewById(R.id.appaccept).performClick();
		settle();
		assertEquals(1, find("profiles", "player", 3).getLong("alliance"));
		apps.getAdapter().getView(0, null, apps).findViewById(R.id.appaccept).performClick();
		settle();
		assertEquals(aa.getString(R.string.maxmemberReached), toast());
		// The refused application stays listed, and 53's profile gets no alliance.
		assertEquals(1, apps.getAdapter().getCount());
		assertFalse(find("profiles", "player", 53).has("alliance"));
	}

	@Test
	public void editAndUpgradeTheAlliance() throws Exception {
		AllianceActivity aa = openAlliances(startAsTester());
		aa.findViewById(R.id.editButton).performClick();
		AllianceEditDialog edit = awaitDialog(AllianceEditDialog.class);
		// The edit dialog opens with the alliance's current minimum level, 1 in the seed.
		assertEquals("1", text(edit, R.id.minLevel));
		((EditText) edit.findViewById(R.id.minLevel)).setText("4");
		((EditText) edit.findViewById(R.id.detailtext)).setText("Stone and more stone.");
		edit.findViewById(R.id.ok_button).performClick();
		settle();
		assertFalse(edit.isShowing());
		assertEquals(4, find("alliances", "id", 1).getInt("min"));
		assertEquals("Stone and more stone.", find("alliances", "id", 1).getString("description"));
		// the treasury (ore 40000, gold 30000) can't pay level 3
		aa.findViewById(R.id.editButton).performClick();
		awaitDialog(AllianceEditDialog.class).findViewById(R.id.upgradebutton).performClick();
		AllianceUpgradeDialog up = awaitDialog(AllianceUpgradeDialog.class);
		// The upgrade dialog still opens, but its ok button stays disabled.
		assertFalse(up.findViewById(R.id.ok_button).isEnabled());
		up.dismiss();
		find("alliances", "id", 1).put("ore", 300000).put("gold", 150000);
		// updateAlliances and settle reload the raised amounts into the screen before the upgrade
		// dialog is opened again.
		aa.updateAlliances();
		settle();
		aa.findViewById(R.id.editButton).performClick();
		awaitDialog(AllianceEditDialog.class).findViewById(R.id.upgradebutton).performClick();
		up = awaitDialog(AllianceUpgradeDialog.class);
		up.findViewById(R.id.ok_button).performClick();
		settle();
		assertEquals(3, find("alliances", "id", 1).getInt("level"));
		// The level becomes 3 both in the server's alliance and in the screen's alliance object.
		assertEquals(3, aa.alliance.getLevel());
	}

	@Test
	public void buyABuffAndDonate() throws Exception {
		AllianceActivity aa = openAlliances(startAsTester());
		ListView buffs = aa.findViewById(R.id.skillList);
		// Two buffs are listed. Buying row 0 raises it to level 2 on the server and in the
		// adapter's item.
		assertEquals(2, buffs.getAdapter().getCount());
		shadowOf(buffs).performItemClick(0);
		AllianceBuffDialog bd = awaitDialog(AllianceBuffDialog.class);
		assertEquals("Stone walls", text(bd, R.id.detailName));
		bd.findViewById(R.id.ok_button).performClick();
		settle();
		assertEquals(aa.getString(R.string.upgradeSuccessful), toast());
		assertEquals(2, find("alliances", "id", 1).getJSONArray("buffs").getJSONObject(0).getInt("lvl"));
		assertEquals(2, ((AllianceBuff) buffs.getAdapter().getItem(0)).getCurrentLevel());
		// The treasury's and the city's wood are read before the donation, so both changes can be
		// checked against these values.
		long wood = find("alliances", "id", 1).getLong("wood");
		int cityWood = launcher.getCurrentCity().getResources().getWood();
		aa.findViewById(R.id.donate).performClick();
		DonateDialog dd = awaitDialog(DonateDialog.class);
		ListView res = dd.findViewById(R.id.reslist);
		((EditText) res.getAdapter().getView(5, null, res).findViewById(R.id.amountInput)).setText("100");
		dd.findViewById(R.id.yes_button).performClick();
		settle();
		assertEquals(aa.getString(R.string.donateSuccess), toast());
		assertEquals(wood + 100, find("alliances", "id", 1).getLong("wood"));
		// The screen's json shows the new treasury too, so it was reloaded after the donation.
		assertEquals(wood + 100, aa.json.getLong("wood"));
		// The delta of 5 lets the city's wood differ from an exact drop of 100 by up to 5.
		assertEquals(cityWood - 100, launcher.getCurrentCity().getResources().getWood(), 5);
	}
}
