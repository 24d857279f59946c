/*
 * Shows a list of CostHolder entries, each with a name, the required amount and an optional icon.
 * When the layout has a fulfillment area, the row also shows a flag image and the owned amount.
 * The same adapter serves layouts with or without that area, because an absent view is detected by
 * a null lookup. setData refills the list and redraws.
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

public class CostAdapter  extends ArrayAdapter<CostHolder> {

	List<CostHolder> data = null;
	Context context;
	private final int layoutResource;

	public List<CostHolder> getData() {
		return data;
	}

	public CostAdapter(Context context, int layoutResourceId, List<CostHolder> data) {
		super(context, layoutResourceId, data);
		this.layoutResource = layoutResourceId;
          this.context = context;
          this.data = data;
	}

	static class CIViewHolder {
		TextView name, fulf;
		public TextView amount;
		ImageView img, fulfimg;
	}

	@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            CIViewHolder holder = null;

		if(row == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    row = inflater.inflate(layoutResource, parent, false);
                    holder = new CIViewHolder();
                    holder.fulf = (TextView)row.findViewById(R.id.ci_fulname);
                    holder.fulfimg = (ImageView)row.findViewById(R.id.ci_fulimg);
					holder.img = (ImageView)row.findViewById(R.id.ci_img);
					holder.name = (TextView)row.findViewById(R.id.ci_name);
					holder.amount = (TextView)row.findViewById(R.id.ci_amount);
                    row.setTag(holder);
		} else {
                    holder = (CIViewHolder)row.getTag();
		}
			
		CostHolder cost = data.get(position);
		holder.name.setText(cost.getName());
		holder.amount.setText(cost.getRequired().toString());
		// A bitmap of 0 means no icon, so the row keeps the image the recycled view already had.
		if(cost.getBitmap() != 0) {
		holder.img.setImageResource(cost.getBitmap());
		}
		// Only fulf is tested, so a layout that has ci_fulname must also have ci_fulimg. A
		// negative owned amount is shown as the unkown string instead of a number.
		if(holder.fulf != null) {
		holder.fulfimg.setImageResource(cost.getFulfillmentImage());
		if (cost.getOwns() < 0) {
		holder.fulf.setText(getContext().getString(R.string.unkown));
		} else {
		holder.fulf.setText(cost.getOwns().toString());
		}
		}
		
                return row;
	}


	/**
	 * With no list yet, the given list is adopted as it is. Otherwise the existing list is emptied
	 * and refilled, keeping the same list object.
	 */
	public void setData(List<CostHolder> costHolders) {
		if (data == null) {
			data = costHolders;
		} else {
			data.clear();
			data.addAll(costHolders);
		}
		this.notifyDataSetChanged();
		this.notifyDataSetInvalidated();
	}
	
}
