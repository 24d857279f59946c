/*
 * Shows alliance buffs as abuff_row rows, each with a name, description, current level, optional
 * image and remaining time. getView takes the cached ViewHolder from a recycled row's tag, or
 * inflates the layout and caches its views. Remaining time is the buff's expiry minus the server
 * time from AndroidLauncher, formatted by ValueFormatter. A buff with no expiry shows the
 * permanent text and hides the endIn label instead. Any exception during binding is logged under
 * the tag "Urland", and the row is returned as far as it was filled.
 */
package de.belrivex.urland.view.listdata;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.AllianceBuff;
import de.belrivex.urland.util.ValueFormatter;

import java.util.List;

public class AllianceBuffAdapter extends ArrayAdapter<AllianceBuff> {
	private final Context context;
	private List<AllianceBuff> data;

	/**
	 * Returns the list field itself, not a copy.
	 */
	public List<AllianceBuff> getData() {
		return data;
	}

	public AllianceBuffAdapter(Context context, List<AllianceBuff> data) {
		super(context, R.layout.abuff_row, data);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		ViewHolder holder = null;
		try {

			if (row == null) {

				LayoutInflater inflater = LayoutInflater.from(context);
				row = inflater.inflate(R.layout.abuff_row, parent, false);

				holder = new ViewHolder();
				holder.text = (TextView) row.findViewById(R.id.required);
				holder.desc = (TextView) row.findViewById(R.id.detailName);
				holder.img = (ImageView) row.findViewById(R.id.detailimg);
				holder.level = (TextView) row.findViewById(R.id.level);
				holder.time = (TextView) row.findViewById(R.id.remainingTime);
				holder.endIn = (TextView) row.findViewById(R.id.detailShort);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			AllianceBuff item = data.get(position);

			holder.text.setText(item.getName());
			holder.desc.setText(item.getDescription());
			holder.level.setText(Integer.toString(item.getCurrentLevel()));

			// The bitmap is fetched through AndroidLauncher only for a non-null, non-empty image
			// name. For other items setImageBitmap is not called on this row.
			if (item.getImg() != null && !"".equals(item.getImg())) {
				holder.img
						.setImageBitmap(AndroidLauncher.getInstance().getBitmap(
								item.getImg()));
			}

			// Visibility is set in both branches because the endIn label of a recycled row may
			// have been hidden or shown by a previous item.
			if (item.getExpiry() == null) {
				holder.time.setText(R.string.permanent);
				holder.endIn.setVisibility(View.GONE);
			} else {
				// The expiry's getTime() is in milliseconds since the epoch, and the server time
				// is subtracted from it. For example, 1,000,000 minus 940,000 passes 60,000 to
				// formatTimestamp.
				holder.time.setText(ValueFormatter.formatTimestamp(item
						.getExpiry().getTime()
						- AndroidLauncher.getInstance().getServerTime()));
				holder.endIn.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			// If inflation itself throws, row is still the null convertView, and null is what the
			// method returns.
			Log.w("Urland", e.getMessage(), e);
		}
		return row;
	}

	static class ViewHolder {
		ImageView img;
		TextView text;
		TextView level;
		TextView desc;
		TextView time;
		int position;
		public TextView endIn;
	}
}
