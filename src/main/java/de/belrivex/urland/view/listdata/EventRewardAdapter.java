/*
 * Lists EventReward entries with the item type's name, short description and image, plus a
 * required-value line whose wording depends on the layout. The two-argument constructor uses
 * eventreward_row. The three-argument one takes any layout that has the same view ids.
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
import de.belrivex.urland.pojo.EventReward;

import java.util.List;

public class EventRewardAdapter  extends ArrayAdapter<EventReward> {

	public List<EventReward> data = null;
	Context context;
	private final int layout;
	
	public List<EventReward> getData() {
		return data;
	}
	
	public EventRewardAdapter(Context context, List<EventReward> data) {
		super(context, R.layout.eventreward_row, data);
	    this.layout = R.layout.eventreward_row;
        this.context = context;
        this.data = data;
	}
	/**
	 * The layout passed here also decides the wording of the required line in getView, since only
	 * eventreward_row gets the plain-count form.
	 */
	public EventRewardAdapter(Context context, List<EventReward> data, int resource) {
		super(context, resource, data);
	    this.layout = resource;
        this.context = context;
        this.data = data;
	}

	@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder = null;

		if(row == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    row = inflater.inflate(layout, parent, false);
                    
                    holder = new ViewHolder();
                    holder.text = (TextView)row.findViewById(R.id.detailName);
                    holder.desc = (TextView)row.findViewById(R.id.detailShort);
					holder.img = (ImageView)row.findViewById(R.id.detailimg);
					holder.req = (TextView)row.findViewById(R.id.required);
                    
                    row.setTag(holder);
		} else {
                    holder = (ViewHolder)row.getTag();
		}
			
		EventReward reward = data.get(position);
		// A reward without an item type shows ??? in both text lines and leaves the image as the
		// recycled row had it.
		if (reward.getItemType() != null) {
		holder.text.setText(reward.getItemType().getName());
		holder.desc.setText(reward.getItemType().getShortDesc());
		holder.img.setImageBitmap(AndroidLauncher.getInstance().getBitmap(reward.getItemType().getImg()));
		} else {
		holder.text.setText("???");
		holder.desc.setText("???");
		}
		// The default layout shows the required number followed by the plombium string; for
		// example, 5 gives "5 " plus that text. Any other layout formats the number into the
		// fromPlace string.
		if (layout == R.layout.eventreward_row) {
		holder.req.setText(Integer.toString(reward.getRequired()) + " " + context.getString(R.string.plombium));
		} else {
		holder.req.setText(context.getString(R.string.fromPlace, reward.getRequired()));
		}
            
            return row;
	}
	
	static class ViewHolder {
		TextView text;
		TextView desc;
		TextView req;
		ImageView img;
		int position;
	}
}
