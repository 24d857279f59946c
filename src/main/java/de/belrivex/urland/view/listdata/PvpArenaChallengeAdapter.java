/*
 * Lists arena challenges as rows with both player names and an icon that depends on the outcome.
 * The data list is final and is also passed to the ArrayAdapter constructor, so setData refills it
 * in place instead of replacing it. Dates are formatted as day.month.year hour:minute in UTC.
 */
package de.belrivex.urland.view.listdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.PvpArenaChallenge;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * Adapter for the arena challenge list.
 * 
 * 
 */
public class PvpArenaChallengeAdapter extends ArrayAdapter<PvpArenaChallenge> {
	private final Context context;
	private final int layoutResourceId;
	public final List<PvpArenaChallenge> data;

	/**
	 * Clears and refills the same list object, so anything else holding that list sees the new
	 * contents too.
	 */
	public void setData(List<PvpArenaChallenge> list) {
		data.clear();
		data.addAll(list);
		notifyDataSetChanged();
	}

	public PvpArenaChallengeAdapter(Context context, int layoutResourceId, List<PvpArenaChallenge> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		// The formatter field is initialized before the constructor body runs, so setting its time
		// zone here applies to every later format call; a time of midnight UTC prints 00:00
		// whatever the device's zone is.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;

		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.name = (TextView) row.findViewById(R.id.name1);
			holder.name2= (TextView) row.findViewById(R.id.name2);

			holder.img = (ImageView) row.findViewById(R.id.br_img);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		PvpArenaChallenge item = data.get(position);
		holder.position = position;
		holder.name.setText(item.p1Name);
		holder.name2.setText(item.p2Name);
		
		if (holder.date!=null) {
			holder.date.setText(df.format(item.date1));
		}
		// Outcomes other than 0 show the row's default icon, so a recycled row does not keep a
		// swords icon from an earlier row.
		if (item.outcome==0) {
			holder.img.setImageResource(R.drawable.swords);
		} else {
			holder.img.setImageResource(R.drawable.placeholder);
		}

		return row;
	}

	/**
	 * View holder pattern for better performance when list changes.
	 * 
	 */
	static class ViewHolder {
		int position;
		TextView name;
		TextView name2;
		TextView date;
		ImageView img;
	}

}
