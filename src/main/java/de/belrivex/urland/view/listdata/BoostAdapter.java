/*
 * Lists inventory items in a boost dialog, one row per item with name, description, owned amount,
 * optional image and a use button. The BoostDialogInterface supplies both the inflation context
 * and the use callback, and the caller chooses the layout id. Clicking a row's button passes the
 * item at that row's current position to use. changeItems swaps new contents into the existing
 * list and asks the list view to redraw.
 */
package de.belrivex.urland.view.listdata;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.view.util.BoostDialogInterface;

import java.util.List;

public class BoostAdapter extends ArrayAdapter<InventoryItem> {

	BoostDialogInterface context;

	public List<InventoryItem> data = null;

	int layoutResourceId;

	public BoostAdapter(BoostDialogInterface bd, int layoutResourceId,
			List<InventoryItem> data) {
		super(bd.getContext(), layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = bd;
		this.data = data;
	}

	/**
	 * Clears then refills this.data, so passing this.data itself empties it before addAll and
	 * leaves no items.
	 */
	public void changeItems(List<InventoryItem> data) {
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
			holder.text = (TextView) row.findViewById(R.id.detailName);
			holder.description = (TextView) row.findViewById(R.id.detailShort);
			holder.img = (ImageView) row.findViewById(R.id.detailimg);

			holder.amount = (TextView) row.findViewById(R.id.br_amount);
			holder.button = (Button) row.findViewById(R.id.use_button);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		InventoryItem item = data.get(position);
		holder.position = position;
		holder.text.setText(item.getName());
		holder.button.setTag(holder);

		holder.description.setText(item.getDescription());
		// Long.toString gives plain digits with no grouping, so 1500 owned shows as "1500".
		holder.amount.setText(Long.toString(item.getOwns()));

		// A bitmap is loaded only for a non-null, non-empty image name. Otherwise the ImageView is
		// not touched during this bind.
		if (item.getImg() != null && !"".equals(item.getImg())) {
			holder.img
					.setImageBitmap(AndroidLauncher.getInstance().getBitmap(
							item.getImg()));
		}
		// A new listener replaces the old one on each bind. It resolves the item through the
		// holder's position, so a recycled button uses the item currently shown.
		holder.button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Button b = (Button) v;
				ViewHolder h = (ViewHolder) b.getTag();
				context.use(getItem(h.position));
			}
		});
		return row;
	}

	static class ViewHolder {
		ImageView img;
		TextView text;
		TextView amount;
		TextView description;
		Button button;
		int position;

	}
}
