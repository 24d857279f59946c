/*
 * Shows campaigns as rows with a name, a hero name, a scroll icon and a minimum-level line,
 * recycling rows through a ViewHolder kept as each row's tag. The public data list is what getView
 * reads. setData replaces it along with the adapter's own items and notifies observers.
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
import de.belrivex.urland.pojo.Campaign;

import java.util.List;

/**
 * Adapter for the campaign list.
 * 
 * 
 */
public class PvpAdapter extends ArrayAdapter<Campaign> {
	private final Context context;
	private final int layoutResourceId;
	public List<Campaign> data;

	public void setData(List<Campaign> costHolders) {
		data = costHolders;
		super.clear();
		super.addAll(data);

		notifyDataSetChanged();

		notifyDataSetInvalidated();

	}

	public PvpAdapter(Context context, int layoutResourceId, List<Campaign> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;

		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.name = (TextView) row.findViewById(R.id.detailName);
			holder.description = (TextView) row.findViewById(R.id.subjecttext);

			holder.img = (ImageView) row.findViewById(R.id.detailimg);
			holder.minlevel = (TextView) row.findViewById(R.id.minLevel);
			holder.highScore = (TextView) row.findViewById(R.id.lastScore);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		Campaign ci = data.get(position);
		holder.position = position;
		holder.name.setText(ci.getName());
		// The default scroll icon is set first, so a recycled row never keeps scroll01 from an
		// earlier campaign.
		holder.img.setImageResource(R.drawable.scroll);
		// Hero 0 blanks the description and keeps the plain scroll; any other hero shows the
		// hero's name and the scroll01 icon.
		if (ci.getHero()==0) {
			holder.description.setText("");
		}
		else {
			holder.description.setText(ci.getHeroName());
			holder.img.setImageResource(R.drawable.scroll01);
		}
		// A finished campaign with hero 0 gets the plain scroll again, which the earlier steps
		// already set, so it looks the same as an unfinished one.
		if (ci.isFinished() && ci.getHero()==0) {
			holder.img.setImageResource(R.drawable.scroll);
		}
		// The minimum level is the format argument of the minimumLevel string, and getView clears
		// the high-score text on every bind.
		holder.minlevel.setText(getContext().getString(R.string.minimumLevel,ci.getMinLevel()));
		holder.highScore.setText("");

		return row;
	}

	/**
	 * View holder pattern for better performance when list changes.
	 * 
	 */
	static class ViewHolder {
		int position;
		TextView name;
		TextView description;
		ImageView img;
		TextView minlevel;
		TextView highScore;
	}

}
