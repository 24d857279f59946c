/*
 * Drives the options screen reached from the city view through Robolectric: the volume sliders,
 * gift code redemption, stored game content with images fetched on demand, and the battle pack's
 * install and validation. Each test starts from startAsTester and checks results on the launcher's
 * client state and on the test server's records through server.owns. The helpers build on each
 * other: claim opens the options screen, types a code and presses claim. installPack confirms the
 * install, lets the work settle and returns any info dialog that followed.
 */
package de.belrivex.urland.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;

import de.belrivex.urland.GameTest;
import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.util.FileLogic;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.OptionsActivity;
import de.belrivex.urland.view.dialogs.ConfirmationDialog;
import de.belrivex.urland.view.dialogs.InfoDialog;

/** The options screen behind the city view's option button, and the content downloads. */
public class OptionsJobsTest extends GameTest {

	/**
	 * The button only fires an intent; awaitStarted hands it back, and building the activity from
	 * it with setup runs create, start and resume so its views exist.
	 */
	private ActivityController<OptionsActivity> openOptions(CityViewActivity city) {
		city.findViewById(R.id.optionButton).performClick();
		return Robolectric.buildActivity(OptionsActivity.class, awaitStarted()).setup();
	}

	private void claim(CityViewActivity city, String code) {
		OptionsActivity oa = openOptions(city).get();
		((EditText) oa.findViewById(R.id.codeInput)).setText(code);
		oa.findViewById(R.id.btn_claim).performClick();
		// Claiming closes the options screen whatever the code, so each outcome can only be seen
		// as a toast on the city.
		assertTrue(oa.isFinishing());
	}

	@Test
	public void volumesAreKeptOverARestart() {
		ActivityController<OptionsActivity> options = openOptions(startAsTester());
		((SeekBar) options.get().findViewById(R.id.musicvol)).setProgress(30);
		((SeekBar) options.get().findViewById(R.id.soundvol)).setProgress(80);
		// A progress of 30 reads back as volume 0.3, so the slider's value is taken as a fraction
		// of 100 and applied at once, while the screen is still open.
		assertEquals(0.3f, launcher.getGame().getMusicManager().getVolume(), 0.001f);
		options.pause().stop().destroy();
		// The old launcher is replaced by one built from the intent doRestart fires, so the
		// volumes below can only come from what was stored.
		AndroidLauncher.doRestart(launcher);
		launcher = Robolectric.buildActivity(AndroidLauncher.class, awaitStarted()).setup().get();
		assertEquals(0.3f, launcher.getGame().getMusicManager().getVolume(), 0.001f);
		assertEquals(0.8f, launcher.getGame().getSoundManager().getVolume(), 0.001f);
	}

	@Test
	public void redeemGiveAwayCode() throws Exception {
		CityViewActivity city = startAsTester();
		// The code is typed in lower case with a trailing space and is still expected to redeem.
		claim(city, "urland ");
		AccountJobsTest.awaitToast(city.getString(R.string.yourGiftWas) + " Small box");
		// The gift is three of item 9; the client's inventory catches up asynchronously, so
		// idleUntil polls until it matches the server.
		idleUntil(() -> launcher.getInventoryAmount(9) == 3, 10, true);
		assertEquals(3, server.owns("tester", 1, 9));
		claim(city, "NOSUCHCODE");
		AccountJobsTest.awaitToast(city.getString(R.string.giftNotReady));
	}

	@Test
	public void contentIsStoredAndImagesComeOnDemand() {
		startAsTester();
		assertEquals("Name scroll", launcher.loadItem(7).getName());
		assertEquals("Palace", launcher.getHousingDAO().loadHouse(1L, 1L).getName());
		assertEquals("Archer", launcher.getTroopDAO().loadTroop(1L, 2L).getName());
		assertTrue(FileLogic.exists("house_1.png"));
		// an image that is not here is fetched when a view asks for it
		FileLogic.getFileHandle("item_7.png").delete();
		// A missing image gives null at once rather than blocking; the download runs during
		// settle, after which the file and bitmap are both there.
		assertNull(launcher.getBitmap("item_7.png"));
		settle();
		assertTrue(FileLogic.exists("item_7.png"));
		assertNotNull(launcher.getBitmap("item_7.png"));
		// an image that can't be had is given up after its tries, not asked for without end
		offline(() -> {
			assertNull(launcher.getBitmap("item_99.png"));
			settle();
		});
		assertFalse(FileLogic.exists("item_99.png"));
	}

	private InfoDialog installPack(CityViewActivity city) {
		openOptions(city).get().findViewById(R.id.btn_rtsInstall).performClick();
		awaitDialog(ConfirmationDialog.class).findViewById(R.id.yes_button).performClick();
		settle();
		// Null means the latest dialog is not an InfoDialog, which is what a good install leaves;
		// a failed install returns its error dialog.
		return ShadowDialog.getLatestDialog() instanceof InfoDialog ? (InfoDialog) ShadowDialog.getLatestDialog() : null;
	}

	@Test
	public void battlePackIsUnzippedAndValidatedAndADamagedOneShowsUnzipError() throws Exception {
		CityViewActivity city = startAsTester();
		assertNull(installPack(city));
		assertTrue(Gdx.files.external("urland/files/rts/foot.pack").exists());
		assertTrue(Gdx.files.external("urland/files/rts/p15.pack").exists());
		// as StartPvpDialog checks it before a fight, with the local pack's size as its version
		AtomicInteger done = new AtomicInteger();
		// The local file's size goes in as the version, and done counts calls of the callback,
		// which a valid pack triggers once.
		CommFactory.validatePack(city, "rts.dat", FileLogic.getFileSize("rts.dat"), done::incrementAndGet);
		idleUntil(() -> done.get() == 1, 10, true);

		// Once the pack is damaged, validation offers a reinstall; the unzip fails, the callback
		// is not run again so done stays 1, and rts.dat is removed.
		server.damagePack();
		CommFactory.validatePack(city, "rts.dat", FileLogic.getFileSize("rts.dat"), done::incrementAndGet);
		awaitDialog(ConfirmationDialog.class).findViewById(R.id.yes_button).performClick();
		InfoDialog error = awaitDialog(InfoDialog.class);
		assertEquals(city.getString(R.string.unzipError), ((TextView) error.findViewById(R.id.yesnoinfo)).getText().toString());
		assertEquals(1, done.get());
		assertFalse(FileLogic.getFileHandle("rts.dat").exists());
		error.findViewById(R.id.no_button).performClick();
		// An install started from the options screen also ends in the same unzip error while the
		// server's pack stays damaged.
		error = installPack(city);
		assertEquals(city.getString(R.string.unzipError), ((TextView) error.findViewById(R.id.yesnoinfo)).getText().toString());
	}
}
