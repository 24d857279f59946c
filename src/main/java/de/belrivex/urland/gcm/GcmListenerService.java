/*
 * Receives push messages, parses each payload as JSON and dispatches on its "msgid" field to game
 * actions. Many branches act only when the launcher instance exists and the payload's "serverid"
 * matches the current server; they then ask CommFactory to reload data or pass values to the city
 * view. When no city view exists, gift, hero and info messages are retried once, 60 seconds later,
 * on a shared single-thread scheduler. Info and notif messages also rewrite every home-screen
 * widget. Notif messages always post a system notification that reopens the launcher, and info
 * messages do so only when no city view exists. Any exception during handling is logged and the
 * message is dropped.
 */
package de.belrivex.urland.gcm;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.util.Base64;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.ChatMessage;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.pojo.UrlandServer;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.StartupActivity;
import de.belrivex.urland.view.dialogs.InfoDialog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import layout.UrlandInfoWidget;

import org.json.JSONObject;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {

	/**
	 * Static, so one scheduler serves every instance of this service. Its single thread runs
	 * delayed deliveries one at a time, away from the UI thread.
	 */
	private final static ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

	/**
	 * Cached context for building intents and strings. It is set by setAppContext or filled lazily
	 * by the info and notif branches, which only replace it while it is null.
	 */
	private Context context;

	/**
	 * Called when message is received.
	 *
	 * @param from SenderID of the sender.
	 * @param b Data bundle containing message data as key/value pairs. For Set of
	 *            keys use {@link Bundle#keySet()}.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onMessageReceived(final String from, final Bundle b) {
		// The payload comes from the "data" key, falling back to "message". A payload that is not
		// valid JSON or lacks "msgid" throws, and the catch at the end logs it.
		String msgtext;
		try {
			msgtext = b.getString("data");
			if (msgtext == null) {
				msgtext = b.getString("message");
			}
			JSONObject json = new JSONObject(msgtext);
			String msgId = json.getString("msgid");
			if ("giftNotification".equals(msgId) && AndroidLauncher.getInstance() != null) {
				final Integer amount = json.getInt("amount");
				final Integer itemId = json.getInt("item");
				// The item is resolved when the message arrives, so a delayed task delivers this
				// same Item object.
				final Item item = AndroidLauncher.getInstance().loadItem(itemId);

				// The delayed task reads the instance again after 60 seconds; if the city view
				// still does not exist then, the notification is logged and dropped.
				if (CityViewActivity.getInstance() == null) {
					// no city view yet, deliver after a delay
					Runnable clock = new Runnable() {

						@Override
						public void run() {
							CityViewActivity cityView = CityViewActivity.getInstance();
							if (cityView != null) {
								cityView.giftNotification(amount, item);
							} else {
								Log.w("Urland", "Gift notification dropped, no city view");
							}
						}
					};
					// One-shot retry; the task is not rescheduled if the view is still missing.
					worker.schedule(clock, 60, TimeUnit.SECONDS);
				} else {
					CityViewActivity.getInstance().giftNotification(amount, item);
				}
			} else if ("ruingiftNotification".equals(msgId) && AndroidLauncher.getInstance() != null) {

				final Integer amount = json.getInt("amount");
				final Integer itemId = json.getInt("item");
				final Item item = AndroidLauncher.getInstance().loadItem(itemId);

				if (CityViewActivity.getInstance() == null) {
					// no city view yet, deliver after a delay
					Runnable clock = new Runnable() {

						@Override
						public void run() {
							CityViewActivity cityView = CityViewActivity.getInstance();
							if (cityView != null) {
								cityView.ruingiftNotification(amount, item);
							} else {
								Log.w("Urland", "Ruin gift notification dropped, no city view");
							}
						}
					};
					worker.schedule(clock, 60, TimeUnit.SECONDS);
				} else {
					CityViewActivity.getInstance().ruingiftNotification(amount, item);
				}

			} else if ("syncMsg".equals(msgId) && AndroidLauncher.getInstance() != null) {
				// Messages for another server are ignored. A missing "serverid" makes getLong
				// throw, and the catch logs it.
				if (CityViewActivity.getInstance() != null && AndroidLauncher.getInstance().getServerId() == json.getLong("serverid")) {
					CommFactory.loadServerMessages();
				}
			} else if ("syncPlayer".equals(msgId) && AndroidLauncher.getInstance() != null) {
				if (CityViewActivity.getInstance() != null && AndroidLauncher.getInstance().getServerId() == json.getLong("serverid")) {
					CommFactory.loadPlayer(null, null, AndroidLauncher.getInstance().getServerId());
				}
			} else if ("eventUpdate".equals(msgId) && AndroidLauncher.getInstance() != null) {
				if (CityViewActivity.getInstance() != null && AndroidLauncher.getInstance().getServerId() == json.getLong("serverid")) {
					CommFactory.loadEvents();
				}
			} else if ("chatUpdate".equals(msgId) && AndroidLauncher.getInstance() != null) {
				// Unlike the sync branches above, a chat update needs no city view, only a
				// matching server.
				Long serverid = json.getLong("serverid");
				if (AndroidLauncher.getInstance().getServerId() == serverid) {
					CommFactory.loadLastChat(serverid);
				}
			} else if ("heroUpdate".equals(msgId) && AndroidLauncher.getInstance() != null) {
				if (CityViewActivity.getInstance() != null && AndroidLauncher.getInstance().getServerId() == json.getLong("serverid")) {
					CommFactory.loadHeroes(null);
					// Hero details are read only when "heroName" is present. In that case
					// "heroCity" and "heroLevel" must also be present, or getString or getInt
					// throws.
					if (json.has("heroName")) {
						final String heroName = json.getString("heroName");
						final String heroCity = json.getString("heroCity");
						final Integer heroLevel = json.getInt("heroLevel");
						if (json.has("heroLevel")) {
							if (CityViewActivity.getInstance() == null) {
								// no city view yet, deliver after a delay
								Runnable clock = new Runnable() {

									@Override
									public void run() {
										CityViewActivity.getInstance().heroUpdate(heroLevel, heroName, heroCity);
									}
								};
								worker.schedule(clock, 60, TimeUnit.SECONDS);
							} else {
								CityViewActivity.getInstance().heroUpdate(heroLevel, heroName, heroCity);
							}
						}
					}
				}
			} else if ("chat".equals(msgId) && AndroidLauncher.getInstance() != null) {
				if (AndroidLauncher.getInstance().getServerId() == json.getLong("serverid")) {
					ChatMessage chatMessage = new ChatMessage();
					chatMessage.setMsg(json.getString("msg"));
					chatMessage.setSpeaker(json.getString("speaker"));
					try {
						// Both fields are decoded in one try block. If the message decodes but the
						// speaker fails, the message stays decoded and the speaker keeps its raw
						// value.
						chatMessage.setMsg(new String(Base64.decode(chatMessage.getMsg()), "UTF-8"));
						chatMessage.setSpeaker(new String(Base64.decode(chatMessage.getSpeaker()), "UTF-8"));
					} catch (Exception e) {
						// not Base64 encoded, keep the plain values
					}
					chatMessage.setPlayerid(json.getLong("pid"));
					chatMessage.setKind(json.getInt("kind"));
					// Optional fields: a missing "subkind" becomes 0 and a missing "channel"
					// becomes an empty string.
					chatMessage.setSubkind(json.optInt("subkind", 0));
					chatMessage.setTimestamp(json.getLong("timestamp"));
					chatMessage.setChannel(json.optString("channel"));
					AndroidLauncher.getInstance().addChatMessage(chatMessage);
				}
			}

			else if ("questNotification".equals(msgId) && AndroidLauncher.getInstance() != null) {
				if (CityViewActivity.getInstance() != null) {
					// A quest finish is shown only while the city view exists; there is no delayed
					// retry for it.
					CityViewActivity.getInstance().showQuestFinish(json.getLong("qid"));
					CommFactory.loadQuests();
				}
			} else if ("contentUpdate".equals(msgId) && AndroidLauncher.getInstance() != null) {
				Long sid = json.getLong("serverid");
				if (AndroidLauncher.getInstance().getServerId() == sid) {
					// The server id is narrowed to int for loadContent.
					CommFactory.loadContent(null, sid.intValue());
				}
			} else if ("questUpdate".equals(msgId) && AndroidLauncher.getInstance() != null) {
				Long sid = json.getLong("serverid");
				if (AndroidLauncher.getInstance().getServerId() == sid) {
					CommFactory.loadQuests();
				}
			} else if ("fwdEvent".equals(msgId) && AndroidLauncher.getInstance() != null) {
				Long sid = json.getLong("serverid");
				if (AndroidLauncher.getInstance().getServerId() == sid) {
					AndroidLauncher.getInstance().event(json.getString("id"), json.getInt("amount"));
				}
			} else if ("fwdAchieve".equals(msgId) && AndroidLauncher.getInstance() != null) {
				Long sid = json.getLong("serverid");
				if (AndroidLauncher.getInstance().getServerId() == sid) {
					// The presence of "amount" chooses between the two achieve overloads.
					if (json.has("amount")) {
						AndroidLauncher.getInstance().achieve(json.getString("id"), json.getInt("amount"));
					} else {
						AndroidLauncher.getInstance().achieve(json.getString("id"));
					}
				}
			} else if ("info".equals(msgId)) {
				String text = json.getString("msg");
				// Two fixed server texts are swapped for localized strings; any other text is
				// shown unchanged.
				if (text.equals("You received an event bonus. Fetch it from your reward box now !")) {
					text = this.getString(R.string.rewardReceivedInfo);
				}
				if (text.equals("Congratulations, your research progress enabled new housings or research topics !")) {
					text = this.getString(R.string.newAvailable);
				}
				// Widgets are updated before the launcher check, so they change even when the game
				// is not running.
				updateWidgets(text);
				if (AndroidLauncher.getInstance() != null) {
					final String msg = text;
					if (CityViewActivity.getInstance() == null) {
						// no city view yet, show the dialog after a delay
						Runnable clock = new Runnable() {

							@Override
							public void run() {
								CityViewActivity.getInstance().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										InfoDialog.show(CityViewActivity.getInstance(), msg);
									}
								});
							}
						};
						// A notification is posted only on this path, where no city view exists
						// yet. When the view exists, the dialog alone is shown.
						worker.schedule(clock, 60, TimeUnit.SECONDS);
						// sending a notification
						if (context == null) {
							context = this.getApplicationContext();
						}
						if (context == null) {
							context = this;
						}
						Intent intent = new Intent(context, AndroidLauncher.class);
						intent.setAction("restart");
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						// Request code -999 with FLAG_CANCEL_CURRENT replaces any earlier pending
						// intent with that code. Notification id 99 is shared with the notif
						// branch, so each new notification replaces the previous one.
						PendingIntent pendingIntent = PendingIntent.getActivity(context, -999, intent, PendingIntent.FLAG_CANCEL_CURRENT);
						NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this);
						nBuilder.setContentTitle(this.getString(R.string.notif_info)).setContentText(msg).setSmallIcon(R.drawable.notif_icon).setContentIntent(pendingIntent)
								.setAutoCancel(true);
						NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
						mNotificationManager.notify(99, nBuilder.build());
					} else if (CityViewActivity.getInstance() != null) {
						CityViewActivity.getInstance().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								InfoDialog.show(CityViewActivity.getInstance(), msg);
							}
						});
					}
				}

			} else if ("notif".equals(msgId)) {
				// The context falls back from the application context to the application and then
				// to the service itself.
				if (context == null) {
					context = this.getApplicationContext();
				}
				if (context == null) {
					context = this.getApplication();
				}
				if (context == null) {
					context = this;
				}
				Intent intent = new Intent(context, AndroidLauncher.class);
				intent.setAction("restart");
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getActivity(context, -999, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				// A "kind" other than 1, 2 or 3 leaves the text empty. A missing "kind" reads as 0
				// through optInt. An empty text still updates the widgets and posts a
				// notification.
				String s = "";
				if (json.optInt("kind") == 1) {
					s = context.getString(R.string.finishednotif, json.optString("what"), json.optString("where"));
				} else if (json.optInt("kind") == 2) {
					s = context.getString(R.string.finishedtrain, json.optString("what"), json.optString("where"));
				} else if (json.optInt("kind") == 3) {
					s = context.getString(R.string.finishedbuild, json.optString("what"), json.optString("where"));
				}
				updateWidgets(s);
				NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this);
				nBuilder.setContentTitle(s).setContentText(s).setSmallIcon(R.drawable.notif_icon).setContentIntent(pendingIntent).setAutoCancel(true);
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.notify(99, nBuilder.build());
			} else if ("weatherUpdate".equals(msgId) && StartupActivity.servers != null) {
				// Every listed server whose id equals "serverid" gets the new weather; both fields
				// default to 0 when missing. Only a match with the current server triggers
				// changeWeather.
				for (UrlandServer s : StartupActivity.servers) {
					if (s.id == json.optInt("serverid", 0)) {
						s.weather = json.optInt("weather", 0);
						if (AndroidLauncher.getInstance() != null && AndroidLauncher.getInstance().getServerId() == s.id) {
							AndroidLauncher.getInstance().changeWeather();
						}
					}
				}
			}
		} catch (Exception e1) {
			// Any exception from parsing or dispatch ends up here, so a bad message never
			// propagates out of the callback.
			Log.w("Urland", e1.getMessage(), e1);
		}
	}

	/**
	 * Replaces each widget's text and sets a click action on it. A click broadcasts
	 * ACTION_APPWIDGET_UPDATE with all widget ids to the widget provider. Failures are logged, so
	 * the caller's handling continues.
	 */
	public void updateWidgets(final String text) {
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
			ComponentName thisWidget = new ComponentName(getApplicationContext(), UrlandInfoWidget.class);
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			for (int widgetId : allWidgetIds) {
				RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_layout);
				remoteViews.setTextViewText(R.id.widgetupdate, text);

				Intent clickIntent = new Intent(getApplicationContext(), UrlandInfoWidget.class);
				clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);

				// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for all
				// widgets, refreshing its extras each time.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.widgetupdate, pendingIntent);

				appWidgetManager.updateAppWidget(widgetId, remoteViews);
			}
		} catch (Exception e) {
			Log.w("Urland", e.getMessage(), e);
		}
	}

	/**
	 * This callback and the two send callbacks below only log their event through
	 * sendNotification.
	 */
	@Override
	public void onDeletedMessages() {
		sendNotification("Deleted messages on server");
	}

	@Override
	public void onMessageSent(String msgId) {
		sendNotification("Upstream message sent. Id=" + msgId);
	}

	@Override
	public void onSendError(String msgId, String error) {
		sendNotification("Upstream message send error. Id=" + msgId + ", error" + error);
	}

	/**
	 * Logs the given message.
	 *
	 * @param message text to log.
	 */
	private void sendNotification(String message) {
		Log.i("Urland", message);
	}

	/**
	 * A context set here is kept, because the message branches replace the cached context only
	 * while it is null.
	 */
	public void setAppContext(Context applicationContext) {
		this.context = applicationContext;
	}
}
