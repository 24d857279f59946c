/*
 * Lists Housing entries with name, short description and optional image. It inflates a layout
 * chosen by the caller, which must contain br_txtHeader, br_description and br_img. Recycled rows
 * reuse the ViewHolder kept in their tag, and no click handling is set up.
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
import de.belrivex.urland.pojo.Housing;

import java.util.List;

public class BuildingAdapter extends ArrayAdapter<Housing> {

	Context context;

	/**
	 * Returns the list passed to the constructor, not a copy.
	 */
	public List<Housing> getData() {
		return data;
	}

	List<Housing> data = null;

	int layoutResourceId;

	public BuildingAdapter(Context context, int layoutResourceId,
			List<Housing> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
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
			holder.text = (TextView) row.findViewById(R.id.br_txtHeader);
			holder.desc = (TextView) row.findViewById(R.id.br_description);
			holder.img = (ImageView) row.findViewById(R.id.br_img);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		Housing item = data.get(position);
		holder.text.setText(item.getName());
		holder.desc.setText(item.getShortDesc());

		// The bitmap comes from AndroidLauncher only for a non-null, non-empty image name.
		// Otherwise the ImageView is left unchanged for this bind.
		if (item.getImg() != null && !"".equals(item.getImg())) {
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
