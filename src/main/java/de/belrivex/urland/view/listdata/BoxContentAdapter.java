/*
 * Shows a box's contents as boxcontent_item rows of item name, owned amount and optional image.
 * Recycled rows reuse the ViewHolder kept in their tag. The rows are display only, since no
 * listeners are set.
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
import de.belrivex.urland.pojo.InventoryItem;

import java.util.List;

public class BoxContentAdapter extends ArrayAdapter<InventoryItem> {

	Context context;
	List<InventoryItem> data = null;
	int layoutResourceId = R.layout.boxcontent_item;

	public BoxContentAdapter(Context context, List<InventoryItem> data) {
		super(context, R.layout.boxcontent_item, data);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {

			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(R.layout.boxcontent_item, parent, false);

			holder = new ViewHolder();
			holder.text = (TextView) row.findViewById(R.id.br_txtHeader);
			holder.desc = (TextView) row.findViewById(R.id.br_description);
			holder.img = (ImageView) row.findViewById(R.id.br_img);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		InventoryItem item = data.get(position);
		
		holder.text.setText(item.getName());
		// The description view holds the owned count, so getOwns() of 3 shows "3".
		holder.desc.setText(Long.toString(item.getOwns()));
		
		// The image is fetched from AndroidLauncher only when the item names a non-empty image.
		if(item.getImg() != null && !"".equals(item.getImg())) {
			holder.img
			.setImageBitmap(AndroidLauncher.getInstance().getBitmap(
					item.getImg()));
		}
		
		

		return row;
	}

	static class ViewHolder {
		ImageView img;
		TextView text;
		TextView desc;
		int position;
	}
}
