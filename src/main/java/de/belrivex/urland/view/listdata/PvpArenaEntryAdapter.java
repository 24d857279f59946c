/*
 * Binds arena match entries to list rows, one row per PvpArenaEntry. The list given to the
 * constructor backs both the superclass and getView, and setData replaces its contents in place.
 * getView reuses a row's cached view holder, then fills in both player names, a UTC timestamp and
 * a result that depends on the outcome code.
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
import de.belrivex.urland.pojo.PvpArenaEntry;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class PvpArenaEntryAdapter extends ArrayAdapter<PvpArenaEntry> {
    /**
     * Read by getView through data.get(position), so any change made to it must be followed by
     * notifyDataSetChanged.
     */
    public final List<PvpArenaEntry> data;
    private final Context context;
    private final int layoutResourceId;

    /**
     * Copies the new entries into the existing list instead of swapping the reference, so the list
     * handed to the superclass stays the one that is shown.
     */
    public void setData(List<PvpArenaEntry> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }


    public PvpArenaEntryAdapter(Context context, int layoutResourceId, List<PvpArenaEntry> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        // Dates are formatted in UTC, not the device zone, so every device shows the same clock
        // time for an entry.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Created once per inflated row and stored as its tag, so later bindings skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        public int position;
        TextView name;

        TextView name2;
        TextView outcome;
        TextView date;
        ImageView img;
    }



    /**
     * Pattern gives day.month.year hour:minute, for example 05.03.2021 14:07.
     */
    SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        // A null convertView means there is no row to reuse, so one is inflated and its child
        // views are cached. Otherwise the holder comes from the row's tag.
        if(row == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.name = (TextView)row.findViewById(R.id.name1);
            holder.name2 = (TextView)row.findViewById(R.id.name2);
            holder.outcome = (TextView)row.findViewById(R.id.outcome);
            holder.date = (TextView)row.findViewById(R.id.date1);
            holder.img = (ImageView)row.findViewById(R.id.br_img);
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }

        PvpArenaEntry rssItem = data.get(position);
        holder.position = position;
        holder.name.setText(rssItem.p1Name);
        holder.name2.setText(rssItem.p2Name);
        // Some row layouts may have no date1 view, so the date is only written when that view
        // exists.
        if(holder.date!=null)
            holder.date.setText(df.format(rssItem.date1));
        // Resets the image first, so a reused row that showed the swords icon falls back to the
        // placeholder unless this entry's outcome is also 0.
        holder.img.setImageResource(R.drawable.placeholder);
        // Outcome 0 shows the swords icon and an empty result. 1 shows the first player's name, 2
        // the second player's name, and any other value shows the draw string.
        if(rssItem.outcome == 0) {
            holder.img.setImageResource(R.drawable.swords);
            holder.outcome.setText("");
        } else if(rssItem.outcome == 1)
            holder.outcome.setText(rssItem.p1Name);
                else if(rssItem.outcome == 2)
            holder.outcome.setText(rssItem.p2Name);
        else
            holder.outcome.setText(R.string.draw);

        return row;
    }
}
