/*
 * Drives the account screen through registration, password change, player-name change and account
 * switch. Each test starts from a seeded saved account, opens AccountActivity, and works the
 * dialogs in the order a user would. It then checks both the client's reaction, a toast or an info
 * dialog, and the account record the test server holds.
 */
package de.belrivex.urland.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.belrivex.urland.GameTest;
import de.belrivex.urland.android.AccountActivity;
import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.dialogs.ConfirmationDialog;
import de.belrivex.urland.view.dialogs.InfoDialog;
import de.belrivex.urland.view.dialogs.PwChangeDialog;
import de.belrivex.urland.view.dialogs.RegDialog;

/** The account screen behind the city view's name button. */
public class AccountJobsTest extends GameTest {

	/**
	 * The click must come first, because open() takes the next started activity's intent and
	 * builds AccountActivity from it.
	 */
	private AccountActivity openAccount(CityViewActivity city) {
		city.findViewById(R.id.name_button).performClick();
		return open(AccountActivity.class);
	}

	@Test
	public void registerEmail() throws Exception {
		AccountActivity aa = openAccount(startAs("Wanderer", "wander"));
		aa.findViewById(R.id.reg_button).performClick();
		RegDialog reg = awaitDialog(RegDialog.class);
		// An empty email is tried first and refused with emailInvalid; the same RegDialog is then
		// filled in and sent again.
		reg.findViewById(R.id.ok_button).performClick();
		awaitToast(aa.getString(R.string.emailInvalid));
		((EditText) reg.findViewById(R.id.editEmail)).setText("wanderer@example.org");
		reg.findViewById(R.id.ok_button).performClick();
		awaitToast(aa.getString(R.string.regSuccess));
		assertEquals("wanderer@example.org", server.account("Wanderer").getString("email"));
	}

	@Test
	public void changePassword() throws Exception {
		AccountActivity aa = openAccount(startAsTester());
		aa.findViewById(R.id.chpassbutton).performClick();
		PwChangeDialog pw = awaitDialog(PwChangeDialog.class);
		((EditText) pw.findViewById(R.id.pw1)).setText("abc");
		((EditText) pw.findViewById(R.id.pw2)).setText("abc");
		// Both fields hold the same three-letter password, so the refusal with invalidPwLength
		// comes from the length alone.
		pw.findViewById(R.id.ok_button).performClick();
		awaitToast(aa.getString(R.string.invalidPwLength));
		((EditText) pw.findViewById(R.id.pw1)).setText("opensesame");
		((EditText) pw.findViewById(R.id.pw2)).setText("opensesame");
		pw.findViewById(R.id.ok_button).performClick();
		awaitToast(aa.getString(R.string.pwChangeSuccess));
		// The new password has to reach both the launcher's saved settings and the server's
		// account record.
		assertEquals("opensesame", launcher.getPassword());
		assertEquals("opensesame", server.account("tester").getString("password"));
	}

	@Test
	public void changePlayerNameUsesUpTheItem() throws Exception {
		CityViewActivity city = startAsTester();
		AccountActivity aa = openAccount(city);
		((EditText) aa.findViewById(R.id.namefield)).setText("Sir Tester");
		aa.findViewById(R.id.chnamebutton).performClick();
		// A successful rename reports through an InfoDialog rather than a toast, closes the
		// account screen, and updates the name shown on the city view's button.
		InfoDialog done = awaitDialog(InfoDialog.class);
		assertEquals(aa.getString(R.string.changeSuccess), ((TextView) done.findViewById(R.id.yesnoinfo)).getText().toString());
		assertTrue(aa.isFinishing());
		assertTrue(((Button) city.findViewById(R.id.name_button)).getText().toString().startsWith("Sir Tester\n"));
		// Under the new name the server counts zero of the item queried here.
		assertEquals(0, server.owns("Sir Tester", 1, 7));
		// the only name scroll is gone: a second change is refused by the client
		done.findViewById(R.id.no_button).performClick();
		// A second AccountActivity is opened from the same city view; the refusal arrives as an
		// InfoDialog carrying noNameChange.
		aa = openAccount(city);
		((EditText) aa.findViewById(R.id.namefield)).setText("Lord Tester");
		aa.findViewById(R.id.chnamebutton).performClick();
		InfoDialog refused = awaitDialog(InfoDialog.class);
		assertEquals(aa.getString(R.string.noNameChange), ((TextView) refused.findViewById(R.id.yesnoinfo)).getText().toString());
	}

	@Test
	public void switchAccountRestartsAsTheOtherPlayer() throws Exception {
		AccountActivity aa = openAccount(startAsTester());
		((EditText) aa.findViewById(R.id.emailfield)).setText("grimbold@example.org");
		((EditText) aa.findViewById(R.id.switchpass)).setText("wrong");
		// A wrong password for the other account only gets the invalidLoginData toast; no
		// confirmation dialog appears.
		aa.findViewById(R.id.switchaccount).performClick();
		awaitToast(aa.getString(R.string.invalidLoginData));
		((EditText) aa.findViewById(R.id.switchpass)).setText("rival");
		aa.findViewById(R.id.switchaccount).performClick();
		awaitDialog(ConfirmationDialog.class).findViewById(R.id.yes_button).performClick();
		// Confirming starts AndroidLauncher anew. The test builds it from that intent and stores
		// it in launcher, so later steps and the settle in @After work on the new instance.
		launcher = Robolectric.buildActivity(AndroidLauncher.class, awaitStarted()).setup().get();
		assertEquals("Grimbold", launcher.getUsername());
		// The new launcher needs startUp, as in start(), before enterCity can follow the start
		// sequence to the city view.
		launcher.startUp();
		CityViewActivity city = enterCity();
		// The first city loaded now belongs to the other account, which shows the switch took
		// effect on the server side too.
		assertEquals("Grimhold", launcher.getCurrentCity().getName());
		assertTrue(((Button) city.findViewById(R.id.name_button)).getText().toString().startsWith("Grimbold\n"));
	}
}
