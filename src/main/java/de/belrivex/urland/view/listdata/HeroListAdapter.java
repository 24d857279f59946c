/*
 * Shows each hero with name, level label, portrait and an XP bar. hero_row is inflated only when
 * no recycled row is offered, and the child views are kept in a ViewHolder tag. Portraits are
 * decoded from libGDX internal files on every bind.
 */
package de.belrivex.urland.view.listdata;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;

import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Hero;

import java.util.List;

/**
 * Konkreter DataAdapter fuer die Heldenliste.
 * 
 */
public class HeroListAdapter extends ArrayAdapter<Hero> {
    /**
     * Same list the superclass holds; getView reads rows from it by position.
     */
    public List<Hero> data = null;
    Context context;

    /**
     * Liefert den gehaltenen Datensatz.
     * 
     * @return Die aktuellen Datensets
     */
    public List<Hero> getData() {
        return data;
    }

    /**
     * Erzeugt einen neuen Adapter.
     * 
     * @param context
     *            Abhaengiger Interface-Kontext
     * @param items
     *            Datensatz mit allen Helden
     */
    public HeroListAdapter(Context context, List<Hero> items) {
        super(context, R.layout.hero_row, items);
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

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            row = inflater.inflate(R.layout.hero_row, parent, false);

            holder = new ViewHolder();
            holder.text = (TextView) row.findViewById(R.id.detailName);
            holder.desc = (TextView) row.findViewById(R.id.detailShort);
            holder.img = (ImageView) row.findViewById(R.id.detailimg);
            // May be null if the layout has no progressbar; binding checks for that.
            holder.progress = (ProgressBar) row.findViewById(R.id.progressbar);

            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        Hero item = data.get(position);
        holder.text.setText(item.getName());
        // Level 3 gives "(Lvl. 3)".
        holder.desc.setText("(Lvl. " + item.getLevel() + ")");
        // The portrait value forms the asset path, e.g. portrait 4 reads data/hero/hero4.png. The
        // stream is decoded anew each time a row is bound.
        holder.img.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal(
                "data/hero/hero" + item.getPortrait() + ".png").read()));

        if (holder.progress != null) {
            // Max is the level times 100 and progress is the raw XP, e.g. level 3 with 150 XP
            // fills the bar to 150 of 300, halfway.
            holder.progress.setMax(item.getLevel() * 100);
            holder.progress.setProgress(item.getXp());
        }

        return row;
    }

    static class ViewHolder {
        int position;
        TextView text;
        TextView desc;
        ImageView img;
        ProgressBar progress;
    }
}
