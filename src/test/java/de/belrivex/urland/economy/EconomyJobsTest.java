/*
 * Robolectric tests that drive the house screens of a city and check both what the screens show
 * and what the test server then holds. Each test starts a session through GameTest, and openHouse
 * brings up a house's BuildActivity. The test then clicks list rows, dialog pages and buttons, and
 * reads the results through launcher (the client's view) or server (owns, profile, city). The
 * helpers row, page and use reach views the way a user would see them: rows come from the adapter,
 * and the page is whichever pager child is visible. Clicks whose results must reach the server are
 * followed by settle before any assertion reads them.
 */
package de.belrivex.urland.economy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import de.belrivex.urland.GameTest;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.view.BuildActivity;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.ResearchActivity;
import de.belrivex.urland.view.TrainActivity;
import de.belrivex.urland.view.dialogs.CreateItemOfferDialog;
import de.belrivex.urland.view.dialogs.CreateOfferDialog;
import de.belrivex.urland.view.dialogs.EventTradeDialog;
import de.belrivex.urland.view.dialogs.GiftNotificationDialog;
import de.belrivex.urland.view.dialogs.InfoDialog;
import de.belrivex.urland.view.dialogs.StaminaDialog;
import de.belrivex.urland.view.dialogs.SwitchCityDialog;
import de.belrivex.urland.view.dialogs.TaskDialog;
import de.belrivex.urland.view.dialogs.TeachHeroDialog;
import de.belrivex.urland.view.dialogs.TeachTroopDialog;
import de.belrivex.urland.view.dialogs.WearSellDialog;

/** What the houses of the city offer, opened as a tap on a house in the city view does. */
public class EconomyJobsTest extends GameTest {

	/** A tap on the house at tile (x, y) of the city shown, as CityViewScreen reports it. */
	private BuildActivity openHouse(int x, int y) {
		// The screen is handed back only after settle has run, so callers can read its lists at
		// once without waiting themselves.
		launcher.buildHouse(x, y);
		BuildActivity ba = open(BuildActivity.class);
		settle();
		return ba;
	}

	/** The row view of a list, made by its adapter as the list would. */
	private static View row(ListView list, int i) {
		// With a null convertView the adapter builds a new row on each call, so two calls for the
		// same index give two separate views; a value typed into one is not seen in the other.
		return list.getAdapter().getView(i, null, list);
	}

	/** The page a dialog's pager shows. */
	private static View page(Dialog d) {
		// The visible child is searched for on each call because the shown page changes as the
		// dialog moves on, so callers must call page again after each step. If no child is
		// visible, the result is null.
		ViewGroup pager = d.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getVisibility() == View.VISIBLE)
				return pager.getChildAt(i);
		return null;
	}

	/** Types an amount into a list row and presses its button. */
	private static void use(ListView list, int i, String amount) {
		// Text and click must go to the same view r, because each call to row makes a new one; the
		// button's handler then reads the amount typed into its own row.
		View r = row(list, i);
		((EditText) r.findViewById(R.id.amountInput)).setText(amount);
		r.findViewById(R.id.use_button).performClick();
	}

	@Test
	public void trainTroops() {
		startAsTester();
		ListView troops = openHouse(0, 2).findViewById(R.id.itemlist);
		shadowOf(troops).performItemClick(0);
		TrainActivity train = open(TrainActivity.class);
		EditText amount = train.findViewById(R.id.amountInput);
		// 1000 is refused and leaves OK disabled. Moving the seek bar to 20 writes "20" into this
		// same field and enables OK, and those 20 then appear as getDy of the city's train action.
		amount.setText("1000");
		assertFalse(train.findViewById(R.id.ok_button).isEnabled());
		((SeekBar) train.findViewById(R.id.seekent)).setProgress(20);
		assertEquals("20", amount.getText().toString());
		assertTrue(train.findViewById(R.id.ok_button).isEnabled());
		train.findViewById(R.id.ok_button).performClick();
		settle();
		assertTrue(train.isFinishing());
		assertEquals(20, launcher.getCurrentCity().getTrainAction().getDy());
	}

	@Test
	public void research() {
		CityViewActivity city = startAsTester();
		// the first city researches already: nothing more can be started there
		shadowOf((ListView) openHouse(1, 2).findViewById(R.id.itemlist)).performItemClick(0);
		ResearchActivity busy = open(ResearchActivity.class);
		// While the first city already researches, its research screen shows the isBuilding marker
		// and keeps OK disabled.
		assertFalse(busy.findViewById(R.id.ok_button).isEnabled());
		assertEquals(View.VISIBLE, busy.findViewById(R.id.isBuilding).getVisibility());
		// The city button opens the city list, and item 1 selects the second city; settle runs
		// before openHouse so the house opened is that city's.
		city.findViewById(R.id.city_button).performClick();
		shadowOf((ListView) awaitDialog(SwitchCityDialog.class).findViewById(R.id.list)).performItemClick(1);
		settle();
		ListView research = openHouse(2, 0).findViewById(R.id.itemlist);
		// Arcane lore needs a library of level 2
		shadowOf(research).performItemClick(2);
		assertFalse(open(ResearchActivity.class).findViewById(R.id.ok_button).isEnabled());
		// Item 0 is masonry; once started, the city's research action has type 1.
		shadowOf(research).performItemClick(0);
		ResearchActivity masonry = open(ResearchActivity.class);
		assertTrue(masonry.findViewById(R.id.ok_button).isEnabled());
		masonry.findViewById(R.id.ok_button).performClick();
		settle();
		assertTrue(masonry.isFinishing());
		assertEquals(1, launcher.getCurrentCity().getResearchAction().getType());
	}

	@Test
	public void market() throws Exception {
		startAsTester();
		BuildActivity market = openHouse(4, 4);
		ListView own = market.findViewById(R.id.itemlist);
		ListView all = market.findViewById(R.id.itemlist2);
		// Own offers start empty, and the market lists two offers from others.
		assertEquals(0, own.getAdapter().getCount());
		assertEquals(2, all.getAdapter().getCount());
		// more wood than the city has is refused
		market.findViewById(R.id.createOffer).performClick();
		CreateOfferDialog offer = awaitDialog(CreateOfferDialog.class);
		// Row 5 of the resource list is the wood given and row 4 the stone asked, as the Stone
		// label checked below shows.
		use(page(offer).findViewById(R.id.reslist), 5, "5000");
		use(page(offer).findViewById(R.id.reslist), 4, "50");
		page(offer).findViewById(R.id.yes_button).performClick();
		awaitToast(market.getString(R.string.createOfferError));
		// 100 wood for 50 stone
		market.findViewById(R.id.createOffer).performClick();
		offer = awaitDialog(CreateOfferDialog.class);
		use(page(offer).findViewById(R.id.reslist), 5, "100");
		use(page(offer).findViewById(R.id.reslist), 4, "50");
		assertEquals("Stone", text(page(offer), R.id.detailName2));
		page(offer).findViewById(R.id.yes_button).performClick();
		settle();
		assertEquals(1, own.getAdapter().getCount());
		assertEquals("50x Stone", text(row(own, 0), R.id.detailName2));
		// Worked numbers: the city holds about 1800 wood, the offer locks 100 (1800 − 100 = 1700),
		// and withdrawing it brings back 1800. Both checks allow a margin of 10.
		assertEquals(1700, launcher.getCurrentCity().getResources().getWood(), 10);
		// taken back: the wood returns
		row(own, 0).findViewById(R.id.use_button).performClick();
		settle();
		assertEquals(0, own.getAdapter().getCount());
		assertEquals(1800, launcher.getCurrentCity().getResources().getWood(), 10);
		// an item offer: a chest key for 3 Ur-crystals
		market.findViewById(R.id.createItemOffer).performClick();
		CreateItemOfferDialog items = awaitDialog(CreateItemOfferDialog.class);
		ListView inventory = page(items).findViewById(R.id.reslist);
		// The search has no bound, so the inventory must contain a chest key or the loop runs past
		// the list.
		int key = 0;
		while (!"Chest key".equals(((InventoryItem) inventory.getAdapter().getItem(key)).getName()))
			key++;
		row(inventory, key).findViewById(R.id.use_button).performClick();
		((EditText) page(items).findViewById(R.id.amountInput)).setText("3");
		// The first yes moves on to the page showing the asked price, "3x Ur-crystal"; the second
		// yes places the offer.
		page(items).findViewById(R.id.yes_button).performClick();
		assertEquals("3x Ur-crystal", text(page(items), R.id.detailName2));
		page(items).findViewById(R.id.yes_button).performClick();
		settle();
		assertEquals("Chest key", text(row(own, 0), R.id.detailName));
		assertEquals(2, server.owns("tester", 1, 22));
		// Grimbold's 500 wood for 200 stone
		int stone = launcher.getCurrentCity().getResources().getStone();
		row(all, 0).findViewById(R.id.use_button).performClick();
		awaitToast(market.getString(R.string.offerAccepted));
		settle();
		assertEquals(1, all.getAdapter().getCount());
		assertEquals(stone - 200, launcher.getCurrentCity().getResources().getStone(), 10);
	}

	@Test
	public void tradeWithTheTraders() {
		startAsTester();
		launcher.openTraders();
		EventTradeDialog trade = awaitDialog(EventTradeDialog.class);
		ListView give = page(trade).findViewById(R.id.reslist);
		// less than the rate of 3 buys nothing
		use(give, 5, "2");
		assertEquals(give, page(trade).findViewById(R.id.reslist));
		use(give, 5, "300");
		ListView receive = page(trade).findViewById(R.id.reslist);
		assertEquals("100 Gold", text(row(receive, 1), R.id.detailName));
		int wood = launcher.getCurrentCity().getResources().getWood();
		int gold = launcher.getCurrentCity().getResources().getGold();
		row(receive, 1).findViewById(R.id.use_button).performClick();
		awaitToast(trade.getContext().getString(R.string.tradePerformed));
		// Unlike the market checks, these are exact: wood goes down by 300 and gold up by 100.
		assertEquals(wood - 300, launcher.getCurrentCity().getResources().getWood());
		assertEquals(gold + 100, launcher.getCurrentCity().getResources().getGold());
	}

	@Test
	public void sellEquipment() throws Exception {
		startAsTester();
		launcher.openTraders();
		EventTradeDialog trade = awaitDialog(EventTradeDialog.class);
		// toggle2 switches the dialog to the equipment list, which holds two pieces.
		trade.findViewById(R.id.toggle2).performClick();
		ListView wears = page(trade).findViewById(R.id.reslist);
		assertEquals(2, wears.getAdapter().getCount());
		// the helmet is worn by Aldric
		shadowOf(wears).performItemClick(0);
		InfoDialog refused = awaitDialog(InfoDialog.class);
		// The refusal text is the cannotSell string formatted with the wearer's name, read from
		// the InfoDialog's yesnoinfo view.
		assertEquals(trade.getContext().getString(R.string.cannotSell, "Aldric"), text(refused.getWindow().getDecorView(), R.id.yesnoinfo));
		refused.findViewById(R.id.no_button).performClick();
		shadowOf(wears).performItemClick(1);
		WearSellDialog sell = awaitDialog(WearSellDialog.class);
		assertEquals("Iron sword", text(sell.getWindow().getDecorView(), R.id.detailName));
		sell.findViewById(R.id.ok_button).performClick();
		settle();
		// After the sale the list drops to one piece, and the server profile keeps one wearable.
		assertEquals(1, wears.getAdapter().getCount());
		assertEquals(1, server.profile("tester", 1).getJSONArray("wearables").length());
	}

	@Test
	public void forgeStonesAndRecipes() throws Exception {
		startAsTester();
		BuildActivity temple = openHouse(4, 2);
		ViewGroup stones = temple.findViewById(R.id.stonelist);
		// two red stones I make one red stone II
		stoneView(stones, "Red stone I").performClick();
		temple.findViewById(R.id.combine).performClick();
		settle();
		// After combining, the server holds one of each of item ids 14 and 15, and the Red stone
		// II tile shows 1.
		assertEquals(1, server.owns("tester", 1, 14));
		assertEquals(1, server.owns("tester", 1, 15));
		assertEquals("1", text(stoneView(stones, "Red stone II"), R.id.amount));
		// one blue stone is not enough
		stoneView(stones, "Blue stone I").performClick();
		temple.findViewById(R.id.combine).performClick();
		// The combine attempt with a single stone ends in the networkError toast, and the count of
		// item 16 stays at 1.
		awaitToast(temple.getString(R.string.networkError));
		assertEquals(1, server.owns("tester", 1, 16));
		// a thousand wood make a first stone; each row shows what the city holds
		assertEquals(temple.getString(R.string.youhave) + launcher.getCurrentCity().getResources().getWood(),
				text(row(temple.findViewById(R.id.createlist), 0), R.id.amount));
		// Typing 1 into row 0 of the create list and pressing use raises the count of item 16 from
		// 1 to 2.
		use(temple.findViewById(R.id.createlist), 0, "1");
		settle();
		assertEquals(2, server.owns("tester", 1, 16));
		assertEquals("2", text(stoneView(stones, "Blue stone I"), R.id.amount));
		// the helmet recipe: the scroll, two iron bars and ore make an iron helmet
		ViewGroup recipes = temple.findViewById(R.id.recipelist);
		stoneView(recipes, "Forge an iron helmet").performClick();
		temple.findViewById(R.id.useRecipe).performClick();
		settle();
		assertEquals(0, server.owns("tester", 1, 19));
		// After the recipe is used, the server holds none of item 19 and the recipe list is empty.
		// The result can go either way, so the branch below accepts both: item 20 owned and a gift
		// dialog, or the recipeFailed toast.
		assertEquals(0, ((ViewGroup) ((ViewGroup) recipes.getChildAt(0)).getChildAt(0)).getChildCount());
		// the forging fails now and then (the scroll is lost); else the helmet is shown
		if (server.owns("tester", 1, 20) == 1)
			assertEquals("Iron helmet", text(awaitDialog(GiftNotificationDialog.class).getWindow().getDecorView(), R.id.detailName));
		else
			awaitToast(temple.getString(R.string.recipeFailed));
	}

	/** The item of a RecyclerView with the given title. */
	private static View stoneView(ViewGroup recycler, String name) {
		// Item views sit two levels down: child 0 of the given view, then that child's child 0,
		// whose children are the items. A title that matches none ends in an AssertionError naming
		// it.
		ViewGroup items = (ViewGroup) ((ViewGroup) recycler.getChildAt(0)).getChildAt(0);
		for (int i = 0; i < items.getChildCount(); i++)
			if (name.equals(text(items.getChildAt(i), R.id.detailName)))
				return items.getChildAt(i);
		throw new AssertionError(name + " not shown");
	}

	@Test
	public void heroTasks() throws Exception {
		startAsTester();
		BuildActivity tavern = openHouse(2, 2);
		ListView tasks = tavern.findViewById(R.id.itemlist);
		assertEquals(2, tasks.getAdapter().getCount());
		shadowOf(tasks).performItemClick(0);
		TaskDialog task = awaitDialog(TaskDialog.class);
		// OK on the task page moves the dialog on to its hero list, which shows two heroes.
		page(task).findViewById(R.id.ok_button).performClick();
		ListView heroes = page(task).findViewById(R.id.trooplist);
		assertEquals(2, heroes.getAdapter().getCount());
		// without stamina the stamina dialog comes instead
		server.profile("tester", 1).put("moves", 0);
		// Moves are changed directly on the server, and immediatePing with settle brings them to
		// the client before a hero is picked. With 0 moves the StaminaDialog opens; with 5 the
		// task starts and uses one, leaving 4.
		CityViewActivity.getInstance().immediatePing();
		settle();
		shadowOf(heroes).performItemClick(0);
		awaitDialog(StaminaDialog.class).dismiss();
		server.profile("tester", 1).put("moves", 5);
		CityViewActivity.getInstance().immediatePing();
		settle();
		shadowOf(heroes).performItemClick(0);
		settle();
		assertFalse(task.isShowing());
		assertEquals(4, server.profile("tester", 1).getInt("moves"));
		// The started task shows up among the city's actions as the first one whose action is
		// "work", and its toString is the task title.
		assertEquals("Escort the merchant", launcher.getCurrentCity().getActions().stream()
				.filter(a -> "work".equals(a.getAction())).findFirst().get().toString());
	}

	@Test
	public void teachSkills() throws Exception {
		startAsTester();
		BuildActivity academy = openHouse(3, 4);
		assertEquals("Master Oren: Shield wall", text(academy.getWindow().getDecorView(), R.id.teacher));
		// Mira (level 1) is too young for a skill of level 1
		shadowOf((ListView) academy.findViewById(R.id.itemlist)).performItemClick(1);
		TeachHeroDialog hero = awaitDialog(TeachHeroDialog.class);
		shadowOf((ListView) page(hero).findViewById(R.id.sd_listView)).performItemClick(0);
		assertEquals("10", text(page(hero), R.id.minHeroLevel));
		// The selected skill needs hero level 10, so OK is hidden (GONE) rather than disabled.
		assertEquals(View.GONE, page(hero).findViewById(R.id.ok_button).getVisibility());
		hero.dismiss();
		// swordsmen learn the shield wall; a second level needs a better academy
		ListView troops = academy.findViewById(R.id.itemlist2);
		shadowOf(troops).performItemClick(0);
		TeachTroopDialog troop = awaitDialog(TeachTroopDialog.class);
		// settle runs after the dialog opens so its skill list is filled before row 0 is clicked.
		settle();
		shadowOf((ListView) page(troop).findViewById(R.id.sd_listView)).performItemClick(0);
		page(troop).findViewById(R.id.ok_button).performClick();
		awaitToast(academy.getString(R.string.skillTroopSuccess));
		shadowOf(troops).performItemClick(0);
		troop = awaitDialog(TeachTroopDialog.class);
		settle();
		shadowOf((ListView) page(troop).findViewById(R.id.sd_listView)).performItemClick(0);
		// Reopened after the first lesson, the same troop now offers "Shield wall Lv.2", and OK is
		// hidden.
		assertEquals("Shield wall Lv.2", text(page(troop), R.id.detailName));
		assertEquals(View.GONE, page(troop).findViewById(R.id.ok_button).getVisibility());
	}

	@Test
	public void teachAHeroSkill() throws Exception {
		startAs("Grimbold", "rival");
		BuildActivity academy = openHouse(3, 4);
		assertEquals("Sister Hale: Battle cry", text(academy.getWindow().getDecorView(), R.id.teacher));
		// Gorak (level 5) may take the first of ten levels into his empty slot
		shadowOf((ListView) academy.findViewById(R.id.itemlist)).performItemClick(0);
		TeachHeroDialog hero = awaitDialog(TeachHeroDialog.class);
		shadowOf((ListView) page(hero).findViewById(R.id.sd_listView)).performItemClick(0);
		assertEquals("5", text(page(hero), R.id.minHeroLevel));
		page(hero).findViewById(R.id.ok_button).performClick();
		awaitToast(academy.getString(R.string.skillHeroSuccess));
		// The first skill of Grimbold's first hero on server 1 now has id 4 at currentLevel 1, and
		// city 3 on the server holds 400 gold afterwards.
		JSONObject skill = server.profile("Grimbold", 1).getJSONArray("heroes").getJSONObject(0).getJSONArray("skills").getJSONObject(0);
		assertEquals(4, skill.getLong("id"));
		assertEquals(1, skill.getInt("currentLevel"));
		assertEquals(400, server.city(3).getJSONObject("resources").getInt("gold"));
	}
}
