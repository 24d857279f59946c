/*
 * Lists collected event rewards in eventrewardcoll_row rows. Each row has the item name, the item
 * image, the name of the event it came from and the time until it expires. Rows are recycled
 * through a ViewHolder stored as the row tag, and the data list given to the constructor is read
 * directly by position.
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
import de.belrivex.urland.util.ValueFormatter;

import java.util.List;

public class EventRewardCollAdapter  extends ArrayAdapter<EventReward> {

	public List<EventReward> data = null;
	Context context;
	
	public List<EventReward> getData() {
		return data;
	}
	
	public EventRewardCollAdapter(Context context, List<EventReward> data) {
		super(context, R.layout.eventrewardcoll_row, data);
        this.context = context;
        this.data = data;
	}

	@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder = null;

		if(row == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    row = inflater.inflate(R.layout.eventrewardcoll_row, parent, false);
                    
                    holder = new ViewHolder();
                    holder.text = (TextView)row.findViewById(R.id.detailName);
                    holder.desc = (TextView)row.findViewById(R.id.detailShort);
					holder.img = (ImageView)row.findViewById(R.id.detailimg);
					holder.req = (TextView)row.findViewById(R.id.required);
					holder.time = (TextView)row.findViewById(R.id.remainingTime);
                    
                    row.setTag(holder);
		} else {
                    holder = (ViewHolder)row.getTag();
		}
			
		EventReward reward = data.get(position);
		// Every reward here needs an item type, since its name and image are read without a null
		// check. An amount above 1 adds a prefix; for example, 2 puts "2x " before the name.
		if (reward.getAmount() > 1) {
		holder.text.setText(reward.getAmount() + "x " + reward.getItemType().getName());
		} else {
		holder.text.setText(reward.getItemType().getName());
		}
		holder.img.setImageBitmap(AndroidLauncher.getInstance().getBitmap(reward.getItemType().getImg()));
		holder.req.setText(reward.getEventName());
		// The remaining time is the expiry minus the launcher's server time, formatted by
		// ValueFormatter. A reward past its expiry gives a negative span.
		holder.time.setText(ValueFormatter.formatTimestamp(reward.getExpires().getTime() - AndroidLauncher.getInstance().getServerTime()));
            
            return row;
	}
	
	static class ViewHolder {
		TextView text;
		TextView desc;
		TextView req;
		ImageView img;
		TextView time;
		int position;
	}
}
