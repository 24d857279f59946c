/*
 * Shows each hero's name, portrait and four stat values in a row layout chosen by the caller. The
 * layout id is passed to the superclass and also kept for inflation, and child views are cached in
 * a ViewHolder stored as the row's tag. Portraits are read from libGDX internal files as
 * data/hero/hero<portrait>.png and decoded on each bind.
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

import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.HeroStat;

import java.util.List;

/**
 * Konkreter DataAdapter fuer Heldenattribute.
 * 
 */
public class HeroStatAdapter extends ArrayAdapter<HeroStat> {
    public List<HeroStat> data = null;
    /**
     * Inflated for every new row, so all layouts passed in must share one set of view ids.
     */
    private final int layout;
    Context context;

    /**
     * Liefert den gehaltenen Datensatz.
     * 
     * @return Die aktuellen Datensets
     */
    public List<HeroStat> getData() {
        return data;
    }

    /**
     * Erzeugt einen neuen Adapter.
     * 
     * @param context
     *            Abhaengiger Interface-Kontext
     * @param items
     *            Datensatz mit allen Heldenattributen
     * @param layout
     *            Style
     */
    public HeroStatAdapter(Context context, List<HeroStat> items, int layout) {
        super(context, layout, items);
        this.layout = layout;
        this.context = context;
        this.data = items;

    }

    /**
     * Erzeugt die Ansicht einer Listenzeile.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        // Inflation and lookups run only for a fresh row; recycled rows bring their holder as tag.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            row = inflater.inflate(layout, parent, false);

            holder = new ViewHolder();
            // Every layout passed to the constructor must contain all six ids, because the binding
            // below uses these views without null checks.
            holder.text = (TextView) row.findViewById(R.id.detailName);
            holder.img = (ImageView) row.findViewById(R.id.detailimg);
            holder.str = (TextView) row.findViewById(R.id.str);
            holder.dex = (TextView) row.findViewById(R.id.dex);
            holder.rec = (TextView) row.findViewById(R.id.rec);
            holder.life = (TextView) row.findViewById(R.id.life);

            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        HeroStat item = data.get(position);
        holder.text.setText(item.getName());
        // E.g. portrait 2 reads data/hero/hero2.png.
        holder.img.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal(
                "data/hero/hero" + item.getPortrait() + ".png").read()));
        // Each stat getter's result goes straight to setText with no formatting.
        holder.str.setText(item.getStr());
        holder.dex.setText(item.getDex());
        holder.rec.setText(item.getRec());
        holder.life.setText(item.getLife());

        return row;
    }

    static class ViewHolder {
        int position;
        TextView text;
        ImageView img;
        TextView str;
        TextView dex;
        TextView rec;
        TextView life;
    }
}
