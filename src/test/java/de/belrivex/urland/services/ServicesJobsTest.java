/*
 * Drives the game's service integrations end to end: each test starts the tester's city view, acts
 * through visible buttons or push payloads, and then checks the result both in the client
 * (launcher, dialogs, toasts, widget) and in the test server's account and profile records.
 * GamesStandIn, BillingStandIn and ShareStandIn keep their state between tests, so counts are
 * compared against values read just before the action rather than against fixed numbers. push
 * delivers a JSON payload to GcmListenerService and blocks until the service stops itself, so the
 * assertions after it see its effects.
 */
package de.belrivex.urland.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.playerize.superrewards.SuperRewards;

import de.belrivex.urland.GameTest;
import de.belrivex.urland.UrLand;
import de.belrivex.urland.android.R;
import de.belrivex.urland.gcm.GcmListenerService;
import de.belrivex.urland.gcm.QuickstartPreferences;
import de.belrivex.urland.gcm.RegistrationIntentService;
import de.belrivex.urland.pojo.ChatMessage;
import de.belrivex.urland.pojo.GoogleQuest;
import de.belrivex.urland.pojo.Offer;
import de.belrivex.urland.stubs.BillingStandIn;
import de.belrivex.urland.stubs.GamesStandIn;
import de.belrivex.urland.stubs.ShareStandIn;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.ItemsActicity;
import de.belrivex.urland.view.OptionsActivity;
import de.belrivex.urland.view.dialogs.BuyPlombDialog;
import de.belrivex.urland.view.dialogs.InfoDialog;
import de.belrivex.urland.view.dialogs.WearDetailDialog;

import layout.UrlandInfoWidget;

/**
 * Facebook sharing, buying Plombium, Google quests, push messages and the Play Games sign-in: the
 * program's own code around the Google, Facebook, billing, offer-wall and push stand-ins. The stand-ins live as long as the test JVM, so each test
 * sets the state it starts from.
 */
public class ServicesJobsTest extends GameTest {

	@Test
	public void signInFromTheOptionsKeepsWhatTheGameReports() {
		CityViewActivity city = startAsTester();
		// Signing out first puts the options screen into the state with the sign-in button shown
		// and invites hidden, whatever an earlier test left behind.
		launcher.signOut();
		city.findViewById(R.id.optionButton).performClick();
		OptionsActivity options = open(OptionsActivity.class);
		assertEquals(View.GONE, options.findViewById(R.id.btn_invite).getVisibility());
		// not signed in: what the game reports is not kept
		int steps = GamesStandIn.get().getAchievementSteps("explorer");
		push("{\"msgid\":\"fwdAchieve\",\"serverid\":1,\"id\":\"explorer\",\"amount\":2}");
		options.findViewById(R.id.sign_in_button).performClick();
		assertTrue(launcher.isSignedIn());
		assertTrue(UrLand.getInstance().signedin);

		// the options screen opened again offers invites instead of the sign-in
		options.finish();
		// The options screen is opened anew, and the new instance is the one whose sign-in and
		// invite visibility is checked.
		city.findViewById(R.id.optionButton).performClick();
		options = open(OptionsActivity.class);
		assertEquals(View.GONE, options.findViewById(R.id.sign_in_button).getVisibility());
		options.findViewById(R.id.btn_invite).performClick();
		List<String> shown = GamesStandIn.get().getShown();
		assertEquals("invites", shown.get(shown.size() - 1));
		// The invite button also starts a chooser intent, taken here from the started activities.
		assertEquals(Intent.ACTION_CHOOSER, awaitStarted().getAction());

		// Event counts persist in GamesStandIn across tests, so three pushed battles are checked
		// as events + 3.
		int events = GamesStandIn.get().getEventCount("battles");
		push("{\"msgid\":\"fwdAchieve\",\"serverid\":1,\"id\":\"explorer\",\"amount\":2}");
		push("{\"msgid\":\"fwdEvent\",\"serverid\":1,\"id\":\"battles\",\"amount\":3}");
		assertEquals(events + 3, GamesStandIn.get().getEventCount("battles"));
		assertEquals(steps + 2, GamesStandIn.get().getAchievementSteps("explorer"));
	}

	@Test
	public void facebookConnectLinksTheAccountAndAShareIsPosted() throws Exception {
		CityViewActivity city = startAsTester();
		// The account is set before the connect button is pressed, and the finally block clears it
		// so that a failing assertion cannot leave it set for later tests.
		ShareStandIn.get().setAccount("fb-4711");
		try {
			city.findViewById(R.id.optionButton).performClick();
			open(OptionsActivity.class).findViewById(R.id.fb_button).performClick();
			settle();
			assertEquals("fb-4711", server.account("tester").getString("fbid"));
			assertEquals("fb-4711", UrLand.getInstance().getFacebookId());
			assertFalse("no more reminders", UrLand.getInstance().shouldFacebookRemind());
		} finally {
			ShareStandIn.get().setAccount(null);
		}

		// a piece of equipment shared from its details
		city.findViewById(R.id.itemsButton).performClick();
		ItemsActicity items = open(ItemsActicity.class);
		ListView equipment = items.findViewById(R.id.equiplist);
		// The equipment list fills asynchronously; the click needs at least one row to exist.
		idleUntil(() -> equipment.getAdapter().getCount() > 0, 10, true);
		shadowOf(equipment).performItemClick(0);
		WearDetailDialog details = awaitDialog(WearDetailDialog.class);
		settle();
		// The shared list grows across tests, so the new share is expected at index before, and
		// the size at before + 1.
		int before = ShareStandIn.get().getShared().size();
		details.findViewById(R.id.btn_share).performClick();
		List<ShareStandIn.Share> shared = ShareStandIn.get().getShared();
		assertEquals(before + 1, shared.size());
		assertEquals("awesome_equipment", shared.get(before).objectType);
		assertTrue(shared.get(before).image != null);
	}

	@Test
	public void buyingPlombiumIsAskedOfTheStoreWhichAnswersUnpaid() throws Exception {
		CityViewActivity city = startAsTester();
		// Signed out, the purchase dialog shows no offers and a sign-in button, which is checked
		// next.
		launcher.signOut();
		// the store's products (the stand-in keeps them while the JVM runs)
		boolean listed = false;
		// The product is added only if no listed product has its id, because the store keeps
		// products for the whole JVM and would otherwise hold it twice.
		for (BillingStandIn.Product p : BillingStandIn.get().queryProducts())
			listed |= p.id.equals("plomb_500");
		if (!listed)
			BillingStandIn.get().addProduct(new BillingStandIn.Product("plomb_500", "500 Plombium", "A bag of Plombium", "4,99 EUR"));

		// the store's offers need the sign-in
		city.findViewById(R.id.plomb_button).performClick();
		BuyPlombDialog buy = awaitDialog(BuyPlombDialog.class);
		assertEquals(0, ((ListView) buy.findViewById(R.id.trooplist)).getAdapter().getCount());
		// Signing in from the dialog closes it, so the button is pressed again to see the offers.
		buy.findViewById(R.id.sign_in_button).performClick();
		assertFalse(buy.isShowing());
		assertTrue(launcher.isSignedIn());

		city.findViewById(R.id.plomb_button).performClick();
		buy = awaitDialog(BuyPlombDialog.class);
		ListView offers = buy.findViewById(R.id.trooplist);
		settle();
		int offer = 0;
		// Offers are found by id, since their position depends on which products earlier tests
		// added.
		while (!"plomb_500".equals(((Offer) offers.getAdapter().getItem(offer)).getId()))
			offer++;
		assertEquals("500 Plombium", ((Offer) offers.getAdapter().getItem(offer)).getName());
		assertEquals(View.GONE, buy.findViewById(R.id.signIn).getVisibility());
		shadowOf(offers).performItemClick(offer);
		settle();
		// The store answers unpaid, so both the client and the server keep the 500 Plombium the
		// tester starts with.
		assertEquals(launcher.getString(R.string.purchaseNotPaid), toast());
		assertEquals(500, launcher.getPlayerData().getPlombium());
		assertEquals(500, server.profile("tester", 1).getInt("plombium"));

		// free Plombium: the offer wall for this player
		city.findViewById(R.id.plomb_button).performClick();
		awaitDialog(BuyPlombDialog.class).findViewById(R.id.freeplomb).performClick();
		// The offer wall records the id it was shown with, ending in ":" plus this player's id.
		assertTrue(SuperRewards.shownOffers.get(SuperRewards.shownOffers.size() - 1).endsWith(":" + launcher.getPlayerId()));
	}

	@Test
	public void aPaidPurchaseCreditsPlombiumOnce() throws Exception {
		CityViewActivity city = startAsTester();
		launcher.signIn();
		BillingStandIn.get().addProduct(new BillingStandIn.Product("plomb_1200", "1200 Plombium", "A chest of Plombium", "9,99 EUR"));
		// Marked as paid, the store completes this purchase instead of answering unpaid.
		BillingStandIn.get().markPaid("plomb_1200");
		city.findViewById(R.id.plomb_button).performClick();
		ListView offers = awaitDialog(BuyPlombDialog.class).findViewById(R.id.trooplist);
		settle();
		int offer = 0;
		while (!"plomb_1200".equals(((Offer) offers.getAdapter().getItem(offer)).getId()))
			offer++;
		shadowOf(offers).performItemClick(offer);
		settle();
		// 500 + 1200 = 1700 on the server with exactly one purchase recorded, showing the credit
		// was applied once.
		assertEquals(1700, server.profile("tester", 1).getInt("plombium"));
		assertEquals(1, server.account("tester").getJSONArray("purchases").length());
		// The client learns the new amount only after a ping reloads the player data.
		city.immediatePing();
		settle();
		assertEquals(1700, launcher.getPlayerData().getPlombium());
	}

	@Test
	public void aCompletedGoogleQuestsRewardArrivesInTheInventory() {
		CityViewActivity city = startAsTester();
		launcher.signIn();
		GoogleQuest quest = new GoogleQuest();
		quest.setId(77);
		quest.setName("Explore the north");
		GamesStandIn.get().addQuest(quest, "URLAND");
		// Completing quest 77 makes the client announce the gift by toast and then add it to the
		// inventory, where item 9 must reach an amount of 3.
		GamesStandIn.get().completeQuest(77);
		awaitToast(city.getString(R.string.yourGiftWas) + " Small box");
		idleUntil(() -> launcher.getInventoryAmount(9) == 3, 10, true);
	}

	@Test
	public void pushMessagesUpdateTheGameNotifyAndFillTheWidget() throws Exception {
		CityViewActivity city = startAsTester();
		Context app = RuntimeEnvironment.getApplication();
		// the city view registers the push token with the game server
		Intent registration;
		// The started-service queue may hold other services ahead of the registration; entries are
		// taken off until that one appears.
		do {
			registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!RegistrationIntentService.class.getName().equals(registration.getComponent().getClassName()));
		// Running the service performs the registration; the test then waits for the preference
		// that records the token as sent.
		Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
		idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false), 10, true);
		// The token is fetched again with the same sender id and scope to compare it with what the
		// server stored for the account.
		String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
		assertEquals(token, server.account("tester").getString("gcm"));

		// a finished building: a notification and the widget's text
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// A new widget shows the app name until a push gives it other text.
		int widget = shadowOf(widgets).createWidget(UrlandInfoWidget.class, R.layout.widget_layout);
		assertEquals(app.getString(R.string.app_name), widgetText(widgets, widget));
		// A kind 1 notif push yields a notification titled with finishednotif filled with "Farm"
		// and "Ashford", and the widget takes the same text.
		push("{\"msgid\":\"notif\",\"kind\":1,\"what\":\"Farm\",\"where\":\"Ashford\"}");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		idleUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 10, true);
		String finished = app.getString(R.string.finishednotif, "Farm", "Ashford");
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(finished, shadowOf(n).getContentTitle().toString());
		assertEquals(finished, widgetText(widgets, widget));

		// the player changed on the server
		server.profile("tester", 1).put("plombium", 777);
		push("{\"msgid\":\"syncPlayer\",\"serverid\":1}");
		idleUntil(() -> launcher.getPlayerData().getPlombium() == 777, 10, true);

		// a chat line
		push("{\"msgid\":\"chat\",\"serverid\":1,\"msg\":\"hi all\",\"speaker\":\"Grimbold\",\"pid\":2,\"kind\":0,\"timestamp\":1}");
		// The size check runs first so last() is never called on an empty chat.
		idleUntil(() -> launcher.getGlobalChat().size() > 0 && "hi all".equals(last(launcher.getGlobalChat()).getMsg()), 10, true);

		// an info with the city view open: a dialog and the widget
		push("{\"msgid\":\"info\",\"msg\":\"The traders have arrived\"}");
		// With the city view open, an info push appears as an InfoDialog and also updates the
		// widget.
		InfoDialog info = awaitDialog(InfoDialog.class);
		assertEquals("The traders have arrived", ((TextView) info.findViewById(R.id.yesnoinfo)).getText().toString());
		assertEquals("The traders have arrived", widgetText(widgets, widget));
	}

	/** Hands a message to the push stand-in, as Google's servers would deliver it, and waits until the service has handled it. */
	private static void push(String json) {
		// The payload goes in the "data" extra with "from" set, the shape GcmListenerService
		// reads.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GcmListenerService.class);
		i.putExtra("from", "gcm");
		i.putExtra("data", json);
		GcmListenerService service = Robolectric.buildService(GcmListenerService.class, i).create().startCommand(0, 1).get();
		// The service stops itself once handling is done, so waiting for that ensures its work has
		// finished.
		idleUntil(() -> shadowOf(service).isStoppedBySelf(), 10, true);
	}

	private static String widgetText(AppWidgetManager widgets, int widget) {
		// Reads the widget's widgetupdate text from the view the shadow manager holds for that
		// widget id.
		return ((TextView) shadowOf(widgets).getViewFor(widget).findViewById(R.id.widgetupdate)).getText().toString();
	}

	private static ChatMessage last(List<ChatMessage> chat) {
		return chat.get(chat.size() - 1);
	}

}
