/*
 * Shows a list of the current events with a live countdown for each. onCreate filters
 * AndroidLauncher's events once into a list, binds it to EventAdapter and starts a repeating
 * Runnable on a Handler. Each tick runs updateProgress on the UI thread, and the resulting rebind
 * recomputes every remaining time. Tapping a row asks CityViewActivity to show that event's
 * details and closes this dialog.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Event;
import de.belrivex.urland.util.ValueFormatter;
import de.belrivex.urland.view.CityViewActivity;

import java.util.LinkedList;
import java.util.List;

public class EventListDialog extends CustomDialogClass {

	EventAdapter adapter;
	ListView listView;
	private Handler mHandler;

	/**
	 * Reposts itself every 1000 ms, so the countdowns keep updating while the dialog is shown. An
	 * exception during the update is logged and the loop keeps going.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				c.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						updateProgress();
					}
				});
			} catch (Exception e) {
				Log.e("Urland", e.getMessage(), e);
			}
			mHandler.postDelayed(this, 1000);
		}
	};

	public EventListDialog(Activity parent) {
		super(parent, R.layout.dialog_eventlist);
	}

	public static EventListDialog showDialog(Activity activity) {
		final EventListDialog result = new EventListDialog(activity);
		result.setCancelable(true);
		result.show();
		return result;
	}

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		List<Event> eventList = new LinkedList<Event>();
		// Only events with kind above 99, or kind 3, 4 or 6, are kept; all other kinds are dropped
		// before the adapter sees them.
		for (Event e : AndroidLauncher.getInstance().getEvents()) {
			if (e.getKind() > 99
					|| e.getKind() == 3
					|| e.getKind() == 6
					|| e.getKind() == 4) {
				eventList.add(e);
			}
		}
		// The list is built only once, so events added later do not appear until the dialog is
		// opened again.
		adapter = new EventAdapter(getContext(), R.layout.event_row, eventList);
		listView = (ListView) findViewById(R.id.racelist);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final Event server = adapter.getItem(position);
				showEventDetails(server);
			}
		});
		listView.setAdapter(adapter);
		mHandler = new Handler();
		// Starts the one-second refresh loop with this dialog's own Handler.
		repeatWhileShown(mHandler, mRunnable);
	}

	/**
	 * notifyDataSetChanged makes the ListView call getView again for the visible rows, and that
	 * recomputes each countdown from the current server time.
	 */
	public void updateProgress() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * The details are posted to CityViewActivity's UI thread, and this dialog is dismissed
	 * straight away instead of waiting for them to show.
	 */
	public void showEventDetails(final Event event) {
		CityViewActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CityViewActivity.getInstance().showEventDetails(event);
			}
		});
		dismiss();
	}

	/**
	 * Keeps its own reference to the same list passed to ArrayAdapter, so data.get(position) in
	 * getView and getItem(position) in the click handler return the same event.
	 */
	static class EventAdapter extends ArrayAdapter<Event> {

		Context context;
		int layoutResourceId;
		List<Event> data = null;

		public EventAdapter(Context context, int layoutResourceId,
				List<Event> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;

			// A new row is inflated only when there is no recycled view; otherwise its cached
			// holder is reused.
			if (row == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new ViewHolder();
				holder.imgIcon = (ImageView) row
						.findViewById(R.id.detailimg);
				holder.time = (TextView) row
						.findViewById(R.id.remainingTime);
				holder.text = (TextView) row
						.findViewById(R.id.detailName);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			// The remaining time is the end date minus the server time, in milliseconds. Example:
			// an end 90000 ms after server time passes 90000 to formatTimestamp.
			Event weather = data.get(position);
			holder.text.setText(weather.getName());
			holder.time.setText(ValueFormatter
					.formatTimestamp(weather.getEndDate().getTime()
							- AndroidLauncher.getInstance().getServerTime()));
			holder.imgIcon.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher
					.getInstance().getImage(weather.getImage())));
			return row;
		}

	}

	/**
	 * Caches a row's child views in its tag, so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView imgIcon;
		TextView text;
		TextView time;
		int position;
	}
}
