/*
 * Lists research items with name, short description, icon and the player's current level in each.
 * The level is read from the launcher singleton's player data each time a row is bound, so it
 * reflects the current state rather than a stored copy. Rows are inflated from the
 * researchlist_row layout and their views are cached in a holder tag for reuse.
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
import de.belrivex.urland.pojo.Research;

import java.util.List;

public class ResearchListAdapter extends ArrayAdapter<Research>{
    List<Research> data = null;
    /**
     * The same layout is given to the superclass in the constructor and inflated in getView.
     */
    int layoutResourceId = R.layout.researchlist_row;

    Context context;

    /**
     * Returns the list the adapter was built with, not a copy.
     */
    public List<Research> getData() {
        return data;
    }

    public ResearchListAdapter(Context context, List<Research> items) {
        super(context, R.layout.researchlist_row, items);
        this.context = context;
        data = items;
    }


    /**
     * Cached per inflated row via setTag to avoid repeated findViewById calls.
     */
    static class ViewHolder {
        TextView text;
        TextView amount;
        TextView desc;
        ImageView img;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        // A null convertView means no reusable row, so the layout is inflated and its views are
        // cached.
        if(row == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.text = (TextView)row.findViewById(R.id.br_txtHeader);
            holder.desc = (TextView)row.findViewById(R.id.br_description);
            holder.img = (ImageView)row.findViewById(R.id.br_img);
            holder.amount = (TextView)row.findViewById(R.id.br_amount);
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }

        Research item = data.get(position);
        holder.text.setText(item.getName());
        holder.desc.setText(item.getShortDesc());

        // The research id is narrowed to int and used as the key into the player's research
        // levels. The level number goes into the amount field.
        holder.amount.setText(Integer.toString(AndroidLauncher.getInstance().getPlayerData().getResearchLevel(Integer.valueOf((int) item.getId()))));
        // The icon is loaded through the launcher only when an image name is present and not
        // empty.
        if(item.getImg() != null && !"".equals(item.getImg()))
            holder.img.setImageBitmap(AndroidLauncher.getInstance().getBitmap(item.getImg()));
        return row;
    }
}
