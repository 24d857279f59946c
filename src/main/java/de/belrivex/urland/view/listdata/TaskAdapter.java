/*
 * Shows hero tasks as list rows with the task name, the name of the assigned hero and an image.
 * Rows are reused through a ViewHolder kept in the row tag. The hero name is looked up in the
 * player data held by AndroidLauncher.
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
import de.belrivex.urland.pojo.HeroTask;

import java.util.List;

public class TaskAdapter extends ArrayAdapter<HeroTask> {

    private final Context context;

    private final List<HeroTask> data;

    public TaskAdapter(Context context,
                       List<HeroTask> resources) {
        super(context, R.layout.questview_row, resources);
        this.context = context;
        this.data = resources;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder = null;

        // The layout is inflated only for a new row. A recycled row returns the holder stored in
        // its tag.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(
                    R.layout.questview_row, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) row.findViewById(R.id.br_txtHeader);
            holder.description = (TextView) row.findViewById(R.id.br_description);

            holder.img = (ImageView) row.findViewById(R.id.br_img);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        HeroTask lm = data.get(position);
        holder.position = position;
        holder.name.setText(lm.getName());

        // A hero number above 0 is looked up in the player data. Otherwise the text is cleared, so
        // a recycled row does not keep the previous task's hero.
        if(lm.getHero()>0) {
            holder.description.setText(AndroidLauncher.getInstance().getPlayerData().getHero(lm.getHero()).getName());
        }else{
            holder.description.setText("");
        }
        // The image is set only when the task names a non-empty image. Otherwise the row keeps the
        // image it already shows.
        if (lm.getImage() != null
                && !"".equals(lm.getImage())) {
            holder.img.setImageBitmap(AndroidLauncher.getInstance()
                    .getBitmap(lm.getImage()));
        }
        return row;
    }

    static class ViewHolder {
        int position;
        TextView name;
        TextView description;
        ImageView img;


    }
}
