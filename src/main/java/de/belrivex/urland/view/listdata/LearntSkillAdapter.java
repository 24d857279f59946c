/*
 * Fills a list of learnt skills into rows reused through a per-row ViewHolder. Each row shows
 * either the skill's name, short description, level and image, or an empty-slot placeholder.
 * getView reads the list kept in data directly, and getData hands out that same reference.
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
import de.belrivex.urland.pojo.LearntSkill;

import java.util.List;

/**
 * Adapter for learnt skill list.
 * 
 * 
 */
public class LearntSkillAdapter extends ArrayAdapter<LearntSkill> {
    Context context;
    int layoutResourceId = R.layout.researchlist_row;
    List<LearntSkill> data = null;

    public List<LearntSkill> getData() {
        return data;
    }

    public LearntSkillAdapter(Context context, List<LearntSkill> data) {
        super(context, R.layout.researchlist_row, data);
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // A new row is inflated and its child views are looked up once, then stored as the row's
        // tag so a recycled convertView skips the lookups.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.text = (TextView) row.findViewById(R.id.br_txtHeader);
            holder.desc = (TextView) row.findViewById(R.id.br_description);
            holder.img = (ImageView) row.findViewById(R.id.br_img);
            holder.amount = (TextView) row.findViewById(R.id.br_amount);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        LearntSkill entry = this.data.get(position);
        // A null skill marks an empty slot: the header gets the emptySlot string, the other texts
        // are blanked, and image resource 0 clears the picture.
        if (entry.skill == null) {
            holder.text.setText(getContext().getString(R.string.emptySlot));
            holder.desc.setText("");
            holder.amount.setText("");
            holder.img.setImageResource(0);
        } else {
            holder.text.setText(entry.skill.getName());
            holder.desc.setText(entry.skill.getShortDesc());
            // The level is shown as a plain integer, so level 3 shows "3".
            holder.amount.setText(Integer.toString(entry.level));
            if (entry.skill.getImg()!=null && !"".equals(entry.skill.getImg())) {
    			holder.img.setImageBitmap(AndroidLauncher.getInstance().getBitmap(entry.skill.getImg()));
    		}

        }

        return row;
    }

    /**
     * View holder pattern for better performance when list changes
     * 
     */
	static class ViewHolder {
        TextView text;
        TextView desc;
        TextView amount;
        ImageView img;
    }

}
