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
import de.belrivex.urland.pojo.Quest;

import java.util.List;

/**
 * List adapter for quests: name, description and image.
 */
public class QuestListAdapter extends ArrayAdapter<Quest> {

	private final Context context;
	private final int layoutResourceId;
	/**
	 * The list given to the constructor, shared with ArrayAdapter; callers change it in place and
	 * then call notifyDataSetChanged.
	 */
	public final List<Quest> data;

	public QuestListAdapter(Context context, int layoutResourceId, List<Quest> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;

		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// The row is inflated with the parent's layout params but not attached; the list
			// attaches it.
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) row.findViewById(R.id.br_txtHeader);
			holder.description = (TextView) row.findViewById(R.id.br_description);
			holder.img = (ImageView) row.findViewById(R.id.br_img);
			row.setTag(holder);
		} else {
			// A recycled row reuses its tagged holder instead of looking the views up again.
			holder = (ViewHolder) row.getTag();
		}

		// The position indexes the shared list, so any change to that list must be followed by
		// notifyDataSetChanged before the next draw.
		Quest quest = data.get(position);
		holder.name.setText(quest.getName());
		holder.description.setText(quest.getDescription());
		// A quest without an image shows the placeholder, not the image a recycled row may still
		// hold.
		if (quest.getImage() != null && !"".equals(quest.getImage())) {
			// The bitmap is fetched by the quest's image string.
			holder.img.setImageBitmap(AndroidLauncher.getInstance().getBitmap(quest.getImage()));
		} else {
			holder.img.setImageResource(R.drawable.placeholder);
		}
		return row;
	}

	static class ViewHolder {
		TextView name;
		TextView description;
		ImageView img;
	}
}
