package de.belrivex.urland.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import de.belrivex.urland.GameTest;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.ItemsActicity;
import de.belrivex.urland.view.dialogs.BoxContentDialog;
import de.belrivex.urland.view.dialogs.BuyPlombDialog;
import de.belrivex.urland.view.dialogs.ConfirmationDialog;

/** The inventory (view by group, use) and the shop, from the city view's items button. */
public class ItemJobsTest extends GameTest {

	@Test
	public void inventoryShowsABoxsContentAndAsksBeforeTheStorageOverflows() {
		CityViewActivity city = startAsTester();
		ItemsActicity items = openItems(city);
		ListView list = items.findViewById(R.id.itemlist);

		// the boxes tab comes first: a tap on the small box lists what it can hold
		assertEquals("Small box", name(list, 0));
		// The small box has three possible contents.
		shadowOf(list).performItemClick(0);
		BoxContentDialog box = awaitDialog(BoxContentDialog.class);
		assertEquals(3, ((GridView) box.findViewById(R.id.gridview)).getAdapter().getCount());
		box.dismiss();

		// three wood crates (1500) on 1800 wood overflow the storage of 3000: the client asks first
		items.findViewById(R.id.toggle1).performClick();
		// Tab 1 holds only the wood crates.
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		// an emptied amount uses nothing
		((EditText) row.findViewById(R.id.amountInput)).setText("");
		row.findViewById(R.id.use_button).performClick();
		((EditText) row.findViewById(R.id.amountInput)).setText("3");
		// The tester holds 3 crates. Using all of them leaves the list empty and item 1 at 0.
		row.findViewById(R.id.use_button).performClick();
		ConfirmationDialog ask = awaitDialog(ConfirmationDialog.class);
		assertEquals(items.getString(R.string.reallyExceedResources), ((TextView) ask.findViewById(R.id.yesnoinfo)).getText().toString());
		ask.findViewById(R.id.yes_button).performClick();
		settle();

		assertEquals(items.getString(R.string.itemUsed), toast());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, owned(1));
		// The wood is checked only as above 1800, because the storage limit can keep it below 1800
		// + 1500.
		assertTrue(launcher.getCurrentCity().getResources().getWood() > 1800);
	}

	@Test
	public void shopSellsForPlombiumAndOffersPlombiumWhenTooLittle() {
		CityViewActivity city = startAsTester();
		ItemsActicity items = openItems(city);
		ListView shop = items.findViewById(R.id.shoplist);

		// resource tab: two wood crates at 10 each
		View row = row(shop, 0);
		assertEquals("Wood crate", ((TextView) row.findViewById(R.id.detailName)).getText().toString());
		((EditText) row.findViewById(R.id.amountInput)).setText("2");
		row.findViewById(R.id.use_button).performClick();
		settle();
		assertEquals(items.getString(R.string.itemBought), toast());
		// Two crates at 10 each cost 20, leaving 500 - 20 = 480.
		assertEquals(480, launcher.getPlayerData().getPlombium());
		// The city view's plombium button shows the new balance, followed by its unit.
		assertTrue(((TextView) city.findViewById(R.id.plomb_button)).getText().toString().startsWith("480 "));
		// The 3 crates the tester holds plus the 2 just bought make 5.
		assertEquals(5, owned(1));

		// twenty hero contracts at 50 cost more than the 480 left: the client offers plombium instead
		items.findViewById(R.id.stoggle2).performClick();
		// The second shop tab lists the hero contract in row 1.
		row = row(shop, 1);
		assertEquals("Hero contract", ((TextView) row.findViewById(R.id.detailName)).getText().toString());
		((EditText) row.findViewById(R.id.amountInput)).setText("20");
		// 20 contracts at 50 cost 1000, which is more than the 480 left.
		row.findViewById(R.id.use_button).performClick();
		ConfirmationDialog ask = awaitDialog(ConfirmationDialog.class);
		assertEquals(items.getString(R.string.tooFewPlombium), ((TextView) ask.findViewById(R.id.yesnoinfo)).getText().toString());
		ask.findViewById(R.id.yes_button).performClick();
		awaitDialog(BuyPlombDialog.class);
		// Nothing is bought, so the balance and the single contract stay the same.
		assertEquals(480, launcher.getPlayerData().getPlombium());
		assertEquals(1, owned(6));
	}

	// ---------------------------------------------------------------- helpers

	/** The items button of the city view opens the items screen; waits for its lists to load. */
	protected ItemsActicity openItems(CityViewActivity city) {
		city.findViewById(R.id.itemsButton).performClick();
		ItemsActicity items = open(ItemsActicity.class);
		settle();
		return items;
	}

	/** A list row as the list shows it. */
	static View row(ListView list, int i) {
		// A fresh view from the adapter, not the child on screen. It works for any row, visible or
		// not.
		return list.getAdapter().getView(i, null, list);
	}

	static String name(ListView list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.detailName)).getText().toString();
	}

	/** How many of an item the server holds for the player, read by reloading the inventory. */
	protected long owned(long itemId) {
		// Entries with the same id are added together, and the result is 0 when the player holds
		// none.
		CommFactory.loadInventory(null, launcher.getServerId());
		settle();
		long n = 0;
		for (InventoryItem ii : launcher.getInventory())
			if (ii.getId() == itemId)
				n += ii.getOwns();
		return n;
	}
}
