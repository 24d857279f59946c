/*
 * Lists offers as rows with name, price and description, reading each offer through ArrayAdapter's
 * own item storage. changeItems replaces that storage as a whole and notifies the list view.
 * getView inflates the plomboffer_row layout whatever layout id was given to the constructor.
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
import de.belrivex.urland.pojo.Offer;

import java.util.List;

public class PlombOfferAdapter extends ArrayAdapter<Offer> {
	private final Context context;

	public PlombOfferAdapter(Context context, int layoutResourceId,
			List<Offer> data) {
		super(context, layoutResourceId, data);
		this.context = context;
	}

	/**
	 * Clears the adapter's items and adds all of data, then signals both a change and an
	 * invalidation to observers.
	 */
	public void changeItems(List<Offer> data) {
		super.clear();
		super.addAll(data);

		notifyDataSetChanged();

		notifyDataSetInvalidated();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		CIViewHolder holder;

		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(R.layout.plomboffer_row, parent, false);
			holder = new CIViewHolder();
			holder.fulf = (TextView) row.findViewById(R.id.ci_fulname);
			holder.img = (ImageView) row.findViewById(R.id.ci_img);
			holder.name = (TextView) row.findViewById(R.id.ci_name);
			holder.amount = (TextView) row.findViewById(R.id.ci_amount);

			row.setTag(holder);
		} else {
			holder = (CIViewHolder) row.getTag();
		}

		// getItem reads the adapter's current items, so rows show the list last passed to
		// changeItems.
		Offer cost = getItem(position);

		holder.name.setText(cost.getName());
		holder.amount.setText(cost.getPrice());
		holder.fulf.setText(cost.getDescription());

		return row;
	}

	static class CIViewHolder {
		TextView fulf;
		ImageView img;
		TextView name;
		public TextView amount;

	}

}
