/*
 * Fills hero ranking rows from RankHero items. Each row shows a 1-based rank, the hero name with
 * its level, a portrait loaded from the game's internal assets, the player name with the race
 * name, and an optional value. The race name is looked up through the launcher singleton's world,
 * so that world must be available whenever a row is bound. setData refills the list in place and
 * refreshes the view.
 */
package de.belrivex.urland.view.listdata;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.RankHero;

import java.util.List;

public class RankHeroAdapter extends ArrayAdapter<RankHero> {
    /**
     * The same list the superclass was built with. getView indexes into it by position.
     */
    public List<RankHero> data = null;
    private final int layout;
    Context context;

    public List<RankHero> getData() {
        return data;
    }

    /**
     * Clears and refills the existing list, so the adapter keeps working on the list it was given.
     */
    public void setData(List<RankHero> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }


    public RankHeroAdapter(Context context, int layoutResourceId, List<RankHero> items) {
        super(context, layoutResourceId, items);
        layout = layoutResourceId;
        this.context = context;
        data = items;
    }
    /**
     * Convenience form that uses the herorank_row layout for both the superclass and row
     * inflation.
     */
    public RankHeroAdapter(Context context, List<RankHero> items) {
        super(context, R.layout.herorank_row, items);
        layout = R.layout.herorank_row;
        this.context = context;
        data = items;
    }


    /**
     * Cached in the row's tag on first inflation so reused rows skip the view lookups.
     */
    static class ViewHolder {
        public int position;
        TextView text;
        TextView desc;
        TextView pos;
        TextView detailVal;
        ImageView img;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if(row == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layout, parent, false);

            holder = new ViewHolder();
            holder.pos = (TextView)row.findViewById(R.id.position);
            holder.text = (TextView)row.findViewById(R.id.detailName);
            holder.desc = (TextView)row.findViewById(R.id.detailShort);
            holder.img = (ImageView)row.findViewById(R.id.detailimg);
            holder.detailVal = (TextView)row.findViewById(R.id.detailValue);
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }

        RankHero item = data.get(position);
        // The title and portrait are written only when the hero has a name.
        if(item.getName() != null){
            // For example, name "Aron" at level 12 gives "Aron (Lvl. 12)".
            holder.text.setText(item.getName()+" (Lvl. "+item.getLevel()+")" );

            // The portrait number picks the asset path, so portrait 3 reads data/hero/hero3.png
            // through libGDX internal files. It is decoded to a bitmap each time the row is bound.
            holder.img.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal("data/hero/hero"+item.getPortrait()+".png").read()));

        }
        // The race id is resolved to its display name via the launcher's world, giving "player
        // (race)".
        holder.desc.setText(item.getPlayer()+" ("+ AndroidLauncher.getInstance().getWorld().getRace( item.getRace()).getName()+")");
        // The list position is 0-based, so the first row shows rank 1.
        holder.pos.setText(Integer.toString(position+1));
        // Values of zero or below leave the value column blank.
        if(item.getValue()>0)
            holder.detailVal.setText(item.getValue().toString());
        else
            holder.detailVal.setText("");

        return row;
    }
}
