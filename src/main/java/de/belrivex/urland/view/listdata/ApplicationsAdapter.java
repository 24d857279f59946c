/*
 * Shows alliance applications inside an ApplicationsDialog, one row per application. Each row has
 * the player's name, race name, level, send date and accept and deny buttons. The dialog supplies
 * both the Context used for inflation and the accept and deny handlers. Those handlers receive the
 * application at the position stored in the row's ViewHolder. changeItems replaces the adapter's
 * list contents in place and then calls notifyDataSetChanged so the list view rebinds its rows.
 */
package de.belrivex.urland.view.listdata;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.AllianceApplication;
import de.belrivex.urland.view.dialogs.ApplicationsDialog;

import java.text.SimpleDateFormat;
import java.util.List;

public class ApplicationsAdapter extends ArrayAdapter<AllianceApplication> {

	ApplicationsDialog context;

	public List<AllianceApplication> data = null;

	int layoutResourceId;

	/**
	 * Formats send dates as a two-digit day, two-digit month and four-digit year separated by
	 * dots, in the default locale and time zone.
	 */
	protected SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");

	public ApplicationsAdapter(ApplicationsDialog bd, int layoutResourceId,
			List<AllianceApplication> data) {
		// The caller picks the layout. getView looks up appname, apprace, applevel, appdate,
		// appaccept and appdeny in it, so the layout must contain all of these ids.
		super(bd.getContext(), layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = bd;
		this.data = data;
	}

	/**
	 * The argument must be a different list object from this.data. With the same object, clear
	 * empties it before addAll runs, which leaves the adapter with no items.
	 */
	public void changeItems(List<AllianceApplication> data) {
		this.data.clear();
		this.data.addAll(data);
		// Display the data

		notifyDataSetChanged();

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {

			LayoutInflater inflater = LayoutInflater.from(context.getContext());
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.text = (TextView) row.findViewById(R.id.appname);
			holder.race = (TextView) row.findViewById(R.id.apprace);
			holder.level = (TextView) row.findViewById(R.id.applevel);
			holder.date = (TextView) row.findViewById(R.id.appdate);
			holder.accept = (Button) row.findViewById(R.id.appaccept);
			holder.deny = (Button) row.findViewById(R.id.appdeny);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		AllianceApplication item = data.get(position);
		holder.position = position;
		holder.text.setText(item.getPlayerName());
		// Both buttons carry the same holder, so either listener reads the position last bound to
		// this row.
		holder.accept.setTag(holder);
		holder.deny.setTag(holder);

		// The race id is turned into a name through the world object from AndroidLauncher. A null
		// result from getRace makes getName throw.
		holder.race.setText(AndroidLauncher.getInstance().getWorld()
				.getRace(item.getRace()).getName());
		holder.level.setText(Integer.toString(item.getPlayerLevel()));
		holder.date.setText(df.format(item.getSendDate()));

		holder.accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Button b = (Button) v;
				ViewHolder h = (ViewHolder) b.getTag();
				// accept and deny each receive the AllianceApplication that getItem returns for
				// the holder's current position.
				context.accept(getItem(h.position));
			}
		});

		holder.deny.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Button b = (Button) v;
				ViewHolder h = (ViewHolder) b.getTag();
				context.deny(getItem(h.position));
			}
		});
		return row;
	}

	static class ViewHolder {
		TextView text;
		TextView level;
		TextView race;
		TextView date;
		Button accept;
		Button deny;
		int position;
	}
}
