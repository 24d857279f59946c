/*
 * Shows ranking entries in a list, one row per RankingEntry, with rank number, name and numeric
 * value. Each row's text views are looked up once and cached in a holder stored as the row's tag.
 * Reused rows only get their texts replaced.
 */
package de.belrivex.urland.view.listdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.RankingEntry;

import java.util.List;

public class RankingAdapter extends ArrayAdapter<RankingEntry> {
    /**
     * The same list passed to the superclass. getView reads it by position.
     */
    public final List<RankingEntry> data;
    private final Context context;
    private final int layoutResourceId;


    public RankingAdapter(Context context, int layoutResourceId, List<RankingEntry> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    /**
     * Built on first inflation and attached with setTag so recycled rows reuse the lookups.
     */
    static class ViewHolder {
        public int position;
        TextView name;
        TextView rank;
        TextView amount;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        // Inflates a new row only when there is none to reuse. Otherwise it takes the cached
        // holder from the tag.
        if(row == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.rank = (TextView)row.findViewById(R.id.rl_rank);
            holder.name = (TextView)row.findViewById(R.id.rl_txtHeader);
            holder.amount = (TextView)row.findViewById(R.id.rl_txtBody);
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }

        RankingEntry rssItem = data.get(position);
        holder.position = position;
        holder.name.setText(rssItem.getName());
        // The value is a long and is shown as a plain number without grouping.
        holder.amount.setText(Long.toString(rssItem.getValue()) );
        // The rank comes from the entry's own number, not from the list position, so the shown
        // order may differ from the rank.
        holder.rank.setText(Integer.toString( rssItem.getNr()));

        return row;
    }
}
