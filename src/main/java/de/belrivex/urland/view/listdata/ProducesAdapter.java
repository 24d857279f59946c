/*
 * Shows production entries, each with a name, a per-hour text, a storage text and an optional
 * icon, in rows inflated from the produceitem layout. getView reads entries from the data field,
 * which setData replaces together with the adapter's own items.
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

import java.util.List;

public class ProducesAdapter extends ArrayAdapter<ProducesHolder> {
	Context context;
	List<ProducesHolder> data = null;

	public ProducesAdapter(Context context, int layoutResourceId,
			List<ProducesHolder> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		CIViewHolder holder;

		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(R.layout.produceitem, parent, false);
			holder = new CIViewHolder();
			holder.fulf = (TextView) row.findViewById(R.id.ci_fulname);
			holder.img = (ImageView) row.findViewById(R.id.ci_img);
			holder.name = (TextView) row.findViewById(R.id.ci_name);
			holder.amount = (TextView) row.findViewById(R.id.ci_amount);

			row.setTag(holder);
		} else {
			holder = (CIViewHolder) row.getTag();
		}

		ProducesHolder cost = this.data.get(position);
		holder.name.setText(cost.getName());
		holder.amount.setText(cost.getPerHour());
		// A per-hour text that starts with a minus, such as "-5", is drawn red; anything else,
		// such as "5", is white. Both branches set the color, so recycled rows are reset.
		if (cost.getPerHour().startsWith("-")) {
			holder.amount.setTextColor(context.getResources().getColor(R.color.red));
		}
		else {
			holder.amount.setTextColor(context.getResources().getColor(R.color.white));
		}
		// A bitmap id of 0 means no icon and leaves the image view unchanged.
		if (cost.getBitmap() != 0) {
			holder.img.setImageResource(cost.getBitmap());
		}
		holder.fulf.setText(cost.getStorage());

		return row;
	}
	
	/**
	 * The field and the adapter's items are both set from costHolders before observers are
	 * notified.
	 */
	public void setData(List<ProducesHolder> costHolders) {
		data = costHolders;
		super.clear();
		super.addAll(data);

		notifyDataSetChanged();

		notifyDataSetInvalidated();

	}

	static class CIViewHolder {
		TextView fulf;
		ImageView img;
		TextView name;
		public TextView amount;

	}

}
