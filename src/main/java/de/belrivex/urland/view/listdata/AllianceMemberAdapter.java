/*
 * Lists alliance members in alliance_member rows with name, race name and rank, reusing recycled
 * rows through the ViewHolder kept in the row tag. Each member holds only a race id, which is
 * turned into a name through the world object from AndroidLauncher on every bind. That world
 * therefore has to be available whenever the list is drawn.
 */
package de.belrivex.urland.view.listdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.AllianceMember;

import java.util.List;

public class AllianceMemberAdapter extends ArrayAdapter<AllianceMember> {

	Context context;

	public List<AllianceMember> data = null;

	int layoutResourceId = R.layout.alliance_member;

	public AllianceMemberAdapter(Context context,
			List<AllianceMember> data) {
		super(context, R.layout.alliance_member, data);
		this.context = context;
		this.data = data;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {

			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.text = (TextView) row.findViewById(R.id.detailName);
			holder.level = (TextView) row.findViewById(R.id.detailShort);

			holder.img = (ImageView) row.findViewById(R.id.detailimg);

			holder.race = (TextView) row.findViewById(R.id.race);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		AllianceMember item = data.get(position);
		holder.position = position;
		holder.text.setText(item.getName());
		// If getRace returns null for a member's race id, the chained getName call throws a
		// NullPointerException while the row is being bound.
		holder.race.setText(AndroidLauncher.getInstance().getWorld().getRace(item.getRace()).getName());
		// The view held as level (detailShort) shows the member's rank number, converted with
		// Integer.toString.
		holder.level.setText(Integer.toString(item.getRank()));
		return row;
	}

	static class ViewHolder {
		ImageView img;
		TextView text;
		TextView level;
		TextView race;
		int position;
	}
}
