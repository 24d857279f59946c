/*
 * Shows a player's wearable inventory entries as list rows, recycling row views through a
 * ViewHolder. For each entry, a bind loads the wearable's name through the app's wear DAO using
 * the server id and wear id. It also shows the name of the set the entry belongs to and looks
 * through every hero of the player for one whose worn ids include this entry. The image is left to
 * WearImageCreator.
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
import de.belrivex.urland.pojo.Hero;
import de.belrivex.urland.pojo.Wearable;
import de.belrivex.urland.pojo.WearableInventory;
import de.belrivex.urland.pojo.WearableSet;
import de.belrivex.urland.view.util.WearImageCreator;

import java.util.List;

public class WearableAdapter extends ArrayAdapter<WearableInventory> {

	public List<WearableInventory> getData() {
		return data;
	}

	Context context;
	int layoutResourceId;
	public List<WearableInventory> data = null;

	public WearableAdapter(Context context, List<WearableInventory> data) {
		super(context, R.layout.wearable_row, data);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(R.layout.wearable_row, parent, false);

			holder = new ViewHolder();
			holder.text = (TextView) row.findViewById(R.id.detailName);
			holder.description = (TextView) row.findViewById(R.id.detailShort);
			holder.img = (ImageView) row.findViewById(R.id.detailimg);
			holder.owner = (TextView) row.findViewById(R.id.currentOwner);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		WearableInventory inventory = data.get(position);
		holder.position = position;
		// The DAO lookup runs on every bind, including when a recycled row is bound again.
		Wearable w = AndroidLauncher.getInstance().getWearDAO()
				.loadSet(AndroidLauncher.getInstance().getServerId(), inventory.getWearId());
		holder.text.setText(w.getName());

		WearableSet owner = inventory.getWearableSet();
		// An entry with no set shows an empty text instead of a name.
		holder.description.setText(owner == null ? "" : owner.getName());

		Hero howner = null;
		// The loops never stop early, so if several heroes list this id, the last one checked is
		// shown.
		for (Hero h : AndroidLauncher.getInstance().getPlayerData().getHeroes()) {
			for (Long l : h.getWear()) {
				// equals compares the boxed Long values, where == would compare object references.
				if (l.equals(inventory.getId())) {
					howner = h;
				}
			}
		}
		holder.owner.setText(howner == null ? "" : howner.getName());
		
		WearImageCreator.fillImage(context, holder.img, inventory);

		return row;
	}

	static class ViewHolder {
		TextView text;
		TextView description;
		ImageView img;
		TextView owner;
		int position;
	}
}
