package de.belrivex.urland.heroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.belrivex.urland.GameTest;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Hero;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.pojo.WearableInventory;
import de.belrivex.urland.view.BuildActivity;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.ForgeActivity;
import de.belrivex.urland.view.ItemsActicity;
import de.belrivex.urland.view.LinkActivity;
import de.belrivex.urland.view.dialogs.ConfirmationDialog;
import de.belrivex.urland.view.dialogs.CreateHeroDialog;
import de.belrivex.urland.view.dialogs.HeroDialog;
import de.belrivex.urland.view.dialogs.SelectHeroDialog;
import de.belrivex.urland.view.dialogs.WearDetailDialog;

/**
 * Create a hero and give it XP (items screen), the hero sheet (tavern), inspect
 * equipment (items screen), the forge (blacksmith) and linking stones (temple).
 */
public class HeroJobsTest extends GameTest {

	/**
	 * A name that is too short is rejected with a toast while the dialog stays open. A valid name
	 * and portrait then create the hero in the current city and use up the contract.
	 */
	@Test
	public void aHeroContractCreatesANamedHeroWithTheChosenPortrait() {
		CityViewActivity city = startAsTester();
		ItemsActicity items = openItems(city);
		use(items, 3, "Hero contract");
		CreateHeroDialog d = awaitDialog(CreateHeroDialog.class);
		EditText name = d.findViewById(R.id.heroName);
		name.setText("Bo");
		d.findViewById(R.id.ok_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(items.getString(R.string.invalidNameLength), toast());
		assertTrue(d.isShowing());

		name.setText("Borin");
		// Two steps to the right select portrait 3, which the assertion below expects.
		d.findViewById(R.id.rightButton).performClick();
		d.findViewById(R.id.rightButton).performClick();
		d.findViewById(R.id.ok_button).performClick();
		settle();

		Hero h = hero("Borin");
		assertNotNull(h);
		assertEquals(3, h.getPortrait());
		assertEquals(launcher.getCurrentCity().getId(), h.getCity());
		// Item 6 is the hero contract. The shop test shows the tester holding one, so using it
		// leaves none.
		assertEquals(0, owned(6));
	}

	/**
	 * The hero list holds two heroes, and row 1 is Mira. The tome's XP takes her to level 3 and
	 * uses up item 10.
	 */
	@Test
	public void aTomeGivesItsXpToTheChosenHero() {
		CityViewActivity city = startAsTester();
		ItemsActicity items = openItems(city);
		use(items, 3, "Tome of experience");
		ListView heroes = awaitDialog(SelectHeroDialog.class).findViewById(R.id.herolist);
		assertEquals(2, heroes.getAdapter().getCount());
		shadowOf(heroes).performItemClick(1);
		settle();

		assertEquals(items.getString(R.string.xpHeroSuccess), toast());
		assertEquals(3, hero("Mira").getLevel());
		assertEquals(0, owned(10));
	}

	@Test
	public void theHeroSheetWearsAndUnwearsAndSpendsNoMorePointsThanTheHeroHas() {
		startAsTester();
		// Tile 2/2 holds the tavern. Its second list shows the heroes, and row 1 is Mira.
		BuildActivity tavern = openHouse(2, 2);
		ListView heroes = tavern.findViewById(R.id.itemlist2);
		shadowOf(heroes).performItemClick(1);
		HeroDialog sheet = awaitDialog(HeroDialog.class);
		// The sheet loads its inventory after it shows, so the rows are read only once that has
		// settled.
		settle();

		// the sword is free (Aldric wears the helmet): Mira puts it on, then takes it off again
		recyclerItem(sheet.findViewById(R.id.winventory), 0).performClick();
		WearDetailDialog detail = awaitDialog(WearDetailDialog.class);
		assertEquals("Iron sword", ((TextView) detail.findViewById(R.id.detailName)).getText().toString());
		detail.findViewById(R.id.unwearButton).performClick();
		settle();
		// The wear list holds piece ids. Id 2 is the iron sword, the same piece the forge test
		// reads as wearable 2.
		assertEquals("[2]", hero("Mira").getWear().toString());
		sheet.findViewById(R.id.herowearbtn2).performClick();
		detail = awaitDialog(WearDetailDialog.class);
		detail.findViewById(R.id.unwearButton).performClick();
		settle();
		assertEquals("[]", hero("Mira").getWear().toString());

		// level 1 gives 5 points and 3 are spent: the third plus on strength adds nothing
		for (int i = 0; i < 3; i++)
			sheet.findViewById(R.id.strplus).performClick();
		// Strength stops at 3 and no points are left, so the saved hero holds 3 rather than a
		// value past her points.
		assertEquals("3", ((TextView) sheet.findViewById(R.id.strInput)).getText().toString());
		assertEquals("0", ((TextView) sheet.findViewById(R.id.skillPoints)).getText().toString());
		sheet.findViewById(R.id.ok_button).performClick();
		settle();
		assertEquals(tavern.getString(R.string.skillsSaved), toast());
		assertEquals(3, hero("Mira").getStr());
	}

	@Test
	public void theEquipmentTabShowsBaseAndBonusStatsAndTheSet() {
		CityViewActivity city = startAsTester();
		ItemsActicity items = openItems(city);
		// Row 0 of the equipment list is the iron helmet.
		shadowOf((ListView) items.findViewById(R.id.equiplist)).performItemClick(0);
		WearDetailDialog d = awaitDialog(WearDetailDialog.class);

		assertEquals("Iron helmet", text(d.findViewById(R.id.detailName)));
		// The base and bonus life are both 5. A stat with no bonus shows an empty text, not "0".
		assertEquals("5", text(d.findViewById(R.id.wear_life)));
		assertEquals("5", text(d.findViewById(R.id.bonus_life)));
		assertEquals("", text(d.findViewById(R.id.bonus_str)));
		assertEquals("Iron set", text(d.findViewById(R.id.setName)));
		// The unwear button is hidden when the piece is opened from the items screen rather than
		// from a hero sheet.
		assertEquals(View.GONE, d.findViewById(R.id.unwearButton).getVisibility());
	}

	@Test
	public void theForgeEnforcesUpToTheBlacksmithLevelAndRematerializes() {
		startAsTester();
		// Tile 3/2 holds the blacksmith. Row 1 of its list is the iron sword, wearable 2.
		BuildActivity smith = openHouse(3, 2);
		ListView wear = smith.findViewById(R.id.itemlist);
		shadowOf(wear).performItemClick(1);
		ForgeActivity forge = open(ForgeActivity.class);
		settle();
		Button enforce = forge.findViewById(R.id.enforce);
		enforce.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Enforcing with no hammer chosen only shows a toast.
		assertEquals(forge.getString(R.string.enforcementItemNeeded), toast());

		// the hammer: the sword's strength bonus 6 grows by half; the level-1 blacksmith allows one enforcement
		recyclerItem(forge.findViewById(R.id.winventory), 0).performClick();
		enforce.performClick();
		settle();
		assertEquals(forge.getString(R.string.successfullyEnforced), toast());
		// Growing by half turns the strength bonus of 6 into 6 + 3 = 9.
		assertEquals("9", text(forge.findViewById(R.id.bonus_str)));
		// The level-1 blacksmith allows one enforcement, so the button is disabled after it.
		assertFalse(enforce.isEnabled());
		assertEquals(1, wearable(2).getEnforced());
		assertEquals(9, wearable(2).getStr());
		// Leaving and reopening the forge rebuilds its inventory, so the used-up hammer is gone.
		forge.onBackPressed();

		// the anvil rematerializes the sword (after a confirmation): the enforcement is gone
		shadowOf(wear).performItemClick(1);
		forge = open(ForgeActivity.class);
		settle();
		// the used-up hammer is gone from the list: the anvil comes first
		recyclerItem(forge.findViewById(R.id.winventory), 0).performClick();
		forge.findViewById(R.id.enforce).performClick();
		awaitDialog(ConfirmationDialog.class).findViewById(R.id.yes_button).performClick();
		settle();
		assertEquals(forge.getString(R.string.successfullyRemat), toast());
		// After rematerializing, nothing is required any more and the piece counts zero
		// enforcements.
		assertEquals("0", text(forge.findViewById(R.id.required)));
		assertEquals(0, wearable(2).getEnforced());
	}

	@Test
	public void theTempleLinksAStoneIntoASlotAndUnlinksAnother() {
		startAsTester();
		// Tile 4/2 holds the temple. Row 0 of its list is the iron helmet, wearable 1.
		BuildActivity temple = openHouse(4, 2);
		ListView wear = temple.findViewById(R.id.itemlist);
		shadowOf(wear).performItemClick(0);
		LinkActivity link = open(LinkActivity.class);
		settle();
		Button enforce = link.findViewById(R.id.enforce);
		enforce.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pressing the button before a slot is chosen only shows a toast.
		assertEquals(link.getString(R.string.chooseLinkPlace), toast());

		// the helmet's empty second slot takes a red stone, the link hammer makes it sure
		link.findViewById(R.id.slot2).performClick();
		recyclerItem(link.findViewById(R.id.winventory), 0).performClick();
		recyclerItem(link.findViewById(R.id.sinventory), 0).performClick();
		// With an empty slot and a stone chosen, the button reads as "link".
		assertEquals(link.getString(R.string.linkButton), enforce.getText().toString());
		enforce.performClick();
		awaitDialog(ConfirmationDialog.class).findViewById(R.id.yes_button).performClick();
		settle();
		assertEquals(link.getString(R.string.linkingSucceeded), toast());
		// The slot now holds a non-zero value. Zero marks an empty slot, as the unlink below
		// shows.
		assertEquals(101, wearable(1).getSlot2());

		// the first slot holds a stone: the button unlinks it and the screen closes
		link.findViewById(R.id.slot1).performClick();
		// A filled slot turns the same button into "unlink".
		assertEquals(link.getString(R.string.unlinkButton), enforce.getText().toString());
		enforce.performClick();
		awaitDialog(ConfirmationDialog.class).findViewById(R.id.yes_button).performClick();
		settle();
		// A finished unlink closes the temple screen.
		assertTrue(link.isFinishing());
		assertEquals(0, wearable(1).getSlot1());
	}

	// ---------------------------------------------------------------- helpers

	/** The items button of the city view opens the items screen; waits for its lists to load. */
	private ItemsActicity openItems(CityViewActivity city) {
		city.findViewById(R.id.itemsButton).performClick();
		ItemsActicity items = open(ItemsActicity.class);
		settle();
		return items;
	}

	/** A tap on the house at x, y of the city, as CityViewScreen reports it, opens the house screen. */
	private BuildActivity openHouse(int x, int y) {
		launcher.buildHouse(x, y);
		BuildActivity house = open(BuildActivity.class);
		settle();
		return house;
	}

	/** Presses "use" on the row of the named item in the given inventory tab (1-4). */
	private void use(ItemsActicity items, int tab, String item) {
		// Tabs 1 to 4 map to toggle1 to toggle4. Any other tab number throws
		// ArrayIndexOutOfBoundsException.
		items.findViewById(new int[] { R.id.toggle1, R.id.toggle2, R.id.toggle3, R.id.toggle4 }[tab - 1]).performClick();
		ListView list = items.findViewById(R.id.itemlist);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is a fresh view from the adapter, so rows that are scrolled off are found
			// too. A missing item fails the test with its name.
			View row = list.getAdapter().getView(i, null, list);
			if (item.equals(text(row.findViewById(R.id.detailName)))) {
				row.findViewById(R.id.use_button).performClick();
				return;
			}
		}
		throw new AssertionError(item + " not in tab " + tab);
	}

	/** The i-th item view of a RecyclerView (the stand-in shows every item). */
	private static View recyclerItem(RecyclerView rv, int i) {
		// This relies on the items sitting two ViewGroup levels below the first child. Another
		// layout gives a ClassCastException or null.
		return ((ViewGroup) ((ViewGroup) rv.getChildAt(0)).getChildAt(0)).getChildAt(i);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The hero as the server holds it, read by reloading the heroes. */
	private Hero hero(String name) {
		// The null argument means no callback. The settle lets the reload finish before the list
		// is read. The result is null when no hero has exactly that name.
		CommFactory.loadHeroes(null);
		settle();
		for (Hero h : launcher.getPlayerData().getHeroes())
			if (h.getName().equals(name))
				return h;
		return null;
	}

	/** The equipment piece as the server holds it, read by reloading the equipment. */
	private WearableInventory wearable(long id) {
		// The result comes from the reloaded equipment, so it reflects what the last action
		// stored.
		CommFactory.loadWearableInventory(null);
		settle();
		return launcher.getPlayerData().findWearableInventory(id);
	}

	/** How many of an item the server holds for the player, read by reloading the inventory. */
	private long owned(long itemId) {
		// The count is summed over every entry with that id, so duplicate entries count together.
		// It is 0 when the player holds none.
		CommFactory.loadInventory(null, launcher.getServerId());
		settle();
		long n = 0;
		for (InventoryItem ii : launcher.getInventory())
			if (ii.getId() == itemId)
				n += ii.getOwns();
		return n;
	}
}
