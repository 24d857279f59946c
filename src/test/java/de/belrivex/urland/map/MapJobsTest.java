package de.belrivex.urland.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import de.belrivex.urland.GameTest;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Action;
import de.belrivex.urland.pojo.ActionTroop;
import de.belrivex.urland.pojo.City;
import de.belrivex.urland.pojo.Hero;
import de.belrivex.urland.screens.components.ButtonImage;
import de.belrivex.urland.view.MessageActivity;
import de.belrivex.urland.view.dialogs.ConfirmationDialog;
import de.belrivex.urland.view.dialogs.InfoDialog;
import de.belrivex.urland.view.dialogs.TroopActionDialog;

/**
 * The world map's city blocks (map.php, cached), and a tile's actions as MapScreen asks
 * for them on the launcher (mapClick, mapAttack, mapSpy, mapEnforce, mapTransport).
 */
public class MapJobsTest extends GameTest {

	@Test
	public void attackACityFromTheMapAfterTheClientsChecks() throws Exception {
		startAsTester();
		// a block whose request failed on the network is asked for again
		offline(() -> launcher.getWorld().getMap().getCityMapFor(1, 0).getCityList());
		settle();
		// the block of tiles 10-19/0-9, as MapScreen reads it while the map is panned
		List<City> block = launcher.getWorld().getMap().getCityMapFor(1, 0).getCityList();
		settle();
		block = launcher.getWorld().getMap().getCityMapFor(1, 0).getCityList();
		assertEquals("Grimhold", block.get(0).getName());
		settle();
		assertSame("cached for five minutes", block, launcher.getWorld().getMap().getCityMapFor(1, 0).getCityList());

		// a tap on the city: its info page, and a letter to its owner
		launcher.mapClick(12, 8);
		TroopActionDialog d = awaitDialog(TroopActionDialog.class);
		View info = page(d);
		assertEquals("Grimhold (12/8)", text(info, R.id.detailName));
		assertEquals("Grimbold (Orcs)", text(info, R.id.detailShort));
		assertTrue(info.findViewById(R.id.actionAttack_button).isEnabled());
		assertEquals("", text(info, R.id.attacktext));
		info.findViewById(R.id.mailbutton).performClick();
		Intent mail = awaitStarted();
		assertEquals(MessageActivity.class.getName(), mail.getComponent().getClassName());
		Bundle b = mail.getBundleExtra("action");
		assertEquals("Grimbold", b.getString("receiver"));
		assertEquals("create", b.getString("action"));
		assertFalse(d.isShowing());

		// the attack button on the map: hero, then troops
		launcher.mapAttack(12, 8);
		d = awaitDialog(TroopActionDialog.class);
		ListView heroes = page(d).findViewById(R.id.trooplist);
		for (int i = 0; i < heroes.getAdapter().getCount(); i++)
			if (((Hero) heroes.getAdapter().getItem(i)).getLevel() == 1)
				shadowOf(heroes).performItemClick(i);
		View troops = page(d);
		troops.findViewById(R.id.yes_button).performClick();
		settle();
		assertEquals(launcher.getString(R.string.troopsRequired), toast());
		enter(troops.findViewById(R.id.trooplist), 0, "1500");
		troops.findViewById(R.id.yes_button).performClick();
		settle();
		assertEquals("a level 1 hero leads 1000", launcher.getString(R.string.tooManyTroops), toast());
		enter(troops.findViewById(R.id.trooplist), 0, "20");
		troops.findViewById(R.id.yes_button).performClick();
		// the tester's protection ends with an attack
		ConfirmationDialog confirm = awaitDialog(ConfirmationDialog.class);
		assertEquals(launcher.getString(R.string.protectionLoss), text(confirm.findViewById(android.R.id.content), R.id.yesnoinfo));
		confirm.findViewById(R.id.yes_button).performClick();
		settle();
		assertFalse(d.isShowing());
		assertEquals("attack 12/8", march(launcher.getCurrentCity(), "attack"));
		assertEquals(19, server.profile("tester", 1).getInt("moves"));
	}

	@Test
	public void mapButtonsFireOnTheScreensTapOnlyNotOnTheStagesHitTests() {
		int[] touches = {0};
		ButtonImage attack = new ButtonImage(new TextureRegion(), new TextureRegion());
		attack.setSize(416, 419);
		attack.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				touches[0]++;
				return true;
			}
		});
		// the stage's hit tests (a touch going down, a pointer passing over) ask for touchable actors
		attack.hit(200, 200, true);
		assertEquals(0, touches[0]);
		// MapScreen.tap hands its tap to the button this way
		assertSame(attack, attack.hit(200, 200, false));
		assertEquals(1, touches[0]);
	}

	@Test
	public void spyConquerAndTransportFromTheMap() {
		startAsTester();
		launcher.getWorld().getMap().getCityMapFor(1, 0).getCityList();
		launcher.getWorld().getMap().getCityMapFor(0, 1).getCityList();
		settle();

		launcher.mapSpy(12, 8);
		TroopActionDialog d = awaitDialog(TroopActionDialog.class);
		View page = page(d);
		enter(page.findViewById(R.id.trooplist), 1, "2");
		page.findViewById(R.id.yes_button).performClick();
		settle();
		assertFalse(d.isShowing());

		// reinforcements go to the own second city, not to the current one
		launcher.getWorld().getMap().getCityMapFor(0, 0).getCityList();
		settle();
		launcher.mapClick(9, 3);
		d = awaitDialog(TroopActionDialog.class);
		assertTrue(page(d).findViewById(R.id.actionEnforce_button).isEnabled());
		d.dismiss();
		launcher.mapClick(5, 5);
		d = awaitDialog(TroopActionDialog.class);
		assertFalse(page(d).findViewById(R.id.actionEnforce_button).isEnabled());
		d.dismiss();

		// a foreign outpost without protection may be conquered
		launcher.mapClick(3, 14);
		d = awaitDialog(TroopActionDialog.class);
		Button enforce = page(d).findViewById(R.id.actionEnforce_button);
		assertEquals(launcher.getString(R.string.conquer), enforce.getText().toString());
		enforce.performClick();
		shadowOf((ListView) page(d).findViewById(R.id.trooplist)).performItemClick(0);
		page = page(d);
		enter(page.findViewById(R.id.trooplist), 0, "10");
		page.findViewById(R.id.yes_button).performClick();
		settle();
		assertFalse(d.isShowing());

		// resources to the own second city: 5 swordsmen carry 100
		int flesh = launcher.getCurrentCity().getResources().getFlesh();
		launcher.mapTransport(9, 3);
		d = awaitDialog(TroopActionDialog.class);
		page = page(d);
		enter(page.findViewById(R.id.trooplist), 0, "5");
		page.findViewById(R.id.yes_button).performClick();
		page = page(d);
		enter(page.findViewById(R.id.reslist), 0, "500");
		page.findViewById(R.id.yes_button).performClick();
		InfoDialog tooMuch = awaitDialog(InfoDialog.class);
		assertEquals(launcher.getString(R.string.tooMuchTransport, 100), text(tooMuch.findViewById(android.R.id.content), R.id.yesnoinfo));
		tooMuch.dismiss();
		enter(page.findViewById(R.id.reslist), 0, "80");
		page.findViewById(R.id.yes_button).performClick();
		settle();
		assertFalse(d.isShowing());
		assertEquals(flesh - 80, launcher.getCurrentCity().getResources().getFlesh());

		City city = launcher.getCurrentCity();
		assertEquals("spy 12/8", march(city, "spy"));
		assertEquals("enforce 3/14", march(city, "enforce"));
		assertEquals("transport 9/3", march(city, "transport"));
	}

	/** The page of the dialog's pager that shows. */
	private static View page(TroopActionDialog d) {
		ViewGroup pager = d.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getVisibility() == View.VISIBLE)
				return pager.getChildAt(i);
		return null;
	}

	/** Types an amount into a row of a troop or resource list, once the list is laid out. */
	private static void enter(ListView list, int row, String amount) {
		settle();
		((EditText) list.getChildAt(row).findViewById(R.id.amountInput)).setText(amount);
	}

	/** The city's troop action of that kind, as "kind x/y", as the action viewer lists it. */
	private static String march(City city, String kind) {
		for (Action a : city.getTroopActions())
			if (kind.equals(a.getAction()))
				return kind + " " + ((ActionTroop) a).getDx() + "/" + ((ActionTroop) a).getDy();
		return null;
	}
}
