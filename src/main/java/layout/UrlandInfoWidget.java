package layout;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import de.belrivex.urland.android.R;

/**
 * Home-screen widget that shows the latest info pushed to the player; GcmListenerService sets its
 * text. An update (placing the widget, or tapping it) shows the app's name again until the next
 * push.
 */
public class UrlandInfoWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int widgetId : appWidgetIds) {
			// A new RemoteViews per widget resets the text to the app name and replaces any pushed
			// info.
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			remoteViews.setTextViewText(R.id.widgetupdate, context.getString(R.string.app_name));

			// The same click broadcast as GcmListenerService.updateWidgets sets (immutable, as the
			// target SDK requires).
			Intent clickIntent = new Intent(context, UrlandInfoWidget.class);
			clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			// The intent carries every id of this batch, so a tap on one widget updates all of
			// them.
			clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			// With request code 0 and FLAG_UPDATE_CURRENT, all widgets share one PendingIntent,
			// and its extras become the latest ids.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			remoteViews.setOnClickPendingIntent(R.id.widgetupdate, pendingIntent);

			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}
}
