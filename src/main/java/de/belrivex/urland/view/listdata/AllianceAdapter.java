/*
 * Builds the rows of an alliance list for an AllianceActivity, one row per Alliance in the list
 * given. getView inflates alliance_row only when the list view offers no recycled row, and keeps
 * the row's child views in a ViewHolder stored as the row's tag. It then fills in the name, the
 * leader and a formatted level. Each row's button hands its Alliance back to the activity's apply
 * method, using the position stored in the holder when the row was bound.
 */
package de.belrivex.urland.view.listdata;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Alliance;
import de.belrivex.urland.view.AllianceActivity;

import java.util.List;

public class AllianceAdapter extends ArrayAdapter<Alliance> {

	/**
	 * Typed as AllianceActivity rather than Context because the click handler calls its apply
	 * method.
	 */
	AllianceActivity context;

	public List<Alliance> data = null;

	int layoutResourceId = R.layout.alliance_row;

	public AllianceAdapter(AllianceActivity context, List<Alliance> data) {
		super(context, R.layout.alliance_row, data);
		this.context = context;
		this.data = data;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		// A null convertView means the list view has no row to recycle, so views are inflated and
		// looked up once here, and reused rows skip the findViewById calls.
		if (row == null) {

			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.text = (TextView) row.findViewById(R.id.detailName);
			holder.level = (TextView) row.findViewById(R.id.detailShort);

			holder.img = (ImageView) row.findViewById(R.id.detailimg);

			holder.leader = (TextView) row.findViewById(R.id.leader);
			holder.button = (Button) row.findViewById(R.id.use_button);
			holder.row2 = (TableRow) row.findViewById(R.id.tableRow2);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		Alliance item = data.get(position);
		holder.position = position;

		holder.text.setText(item.getName());
		holder.leader.setText(item.getLeader());
		// The level int is turned into a string and inserted as the argument of the allianceLevel
		// format resource.
		holder.level.setText(context.getString(R.string.allianceLevel,
				Integer.toString(item.getLevel())));

		// The button carries the holder, and the holder's position is overwritten on every bind,
		// so a recycled row's button acts on the item it currently shows.
		holder.button.setTag(holder);
		holder.button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Button b = (Button) v;
				ViewHolder h = (ViewHolder) b.getTag();
				// getItem reads the superclass's item list at the position last bound to this row.
				context.apply(getItem(h.position));
			}
		});
		return row;
	}

	static class ViewHolder {
		ImageView img;
		TextView text;
		TextView level;
		TextView leader;
		Button button;
		int position;
		TableRow row2;
	}
}
