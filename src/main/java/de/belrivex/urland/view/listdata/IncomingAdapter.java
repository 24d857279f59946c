/*
 * Lists incoming actions with sender, sender details, an image, an action label and a
 * remaining-time countdown. Sender data, the image path and the remaining time are resolved
 * through the AndroidLauncher singleton, its world and its server time. Images are decoded from
 * libGDX internal files on each bind, and rows are recycled through a ViewHolder kept as the row's
 * tag.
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
import de.belrivex.urland.pojo.ActionIncoming;
import de.belrivex.urland.util.ValueFormatter;

import java.util.List;

/**
 * Konkreter DataAdapter fuer eingehende Aktionen.
 *
 */
public class IncomingAdapter extends ArrayAdapter<ActionIncoming> {
    public List<ActionIncoming> data = null;
    Context context;

    /**
     * Liefert den gehaltenen Datensatz.
     *
     * @return Die aktuellen Datensets
     */
    public List<ActionIncoming> getData() {
        return data;
    }

    /**
     * Erzeugt einen neuen Adapter.
     *
     * @param context
     *              Abhaengiger Interface-Kontext
     * @param items
     *              Datensatz mit allen verbundenen Aktionen
     */
    public IncomingAdapter(Context context, List<ActionIncoming> items) {
        super(context, R.layout.incoming_row, items);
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

        // Only a fresh row is inflated and searched for its views.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            row = inflater.inflate(R.layout.incoming_row, parent, false);

            holder = new ViewHolder();
            holder.text = (TextView) row.findViewById(R.id.detailName);
            holder.desc = (TextView) row.findViewById(R.id.detailShort);
            holder.img = (ImageView) row.findViewById(R.id.detailimg);
            holder.kind = (TextView) row.findViewById(R.id.detailtext);
            holder.time = (TextView) row.findViewById(R.id.remainingTime);

            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Read from data, the same list the superclass was given.
        ActionIncoming item = data.get(position);
        // The item computes the sender name and details from the launcher and its world.
        holder.text.setText(item.getSender(AndroidLauncher.getInstance()));
        holder.desc.setText(item.getSenderInfo(AndroidLauncher.getInstance().getWorld()));
        // The item supplies an internal asset path for the current world, and that file is decoded
        // into the row image.
        holder.img.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal(item.getBitmap(AndroidLauncher.getInstance().getWorld())).read()));
        // Four known action keys map to localized labels; any other action is shown as its raw
        // text.
        if (item.getAction().equals("attack")) {
            holder.kind.setText(this.context.getString(R.string.actionAttack_button));
        } else if (item.getAction().equals("enforce")) {
            holder.kind.setText(this.context.getString(R.string.actionEnforce_button));
        } else if (item.getAction().equals("enforced")) {
            holder.kind.setText(this.context.getString(R.string.actionEnforced));
        } else if (item.getAction().equals("transport")) {
            holder.kind.setText(this.context.getString(R.string.actionTransport_button));
        } else {
            holder.kind.setText(item.getAction());
        }
        // Enforced entries hide the timer. The else branch sets VISIBLE again because a recycled
        // row may come from an enforced entry.
        if ("enforced".equals(item.getAction())) {
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setVisibility(View.VISIBLE);
            // Remaining time is the end's getTime() minus the server time, e.g. 1,060,000 minus
            // 1,000,000 passes 60,000 to formatTimestamp.
            holder.time.setText(ValueFormatter.formatTimestamp(item.getEnd().getTime() - AndroidLauncher.getInstance().getServerTime()));
        }
        return row;
    }

    static class ViewHolder {
        int position;
        TextView text;
        TextView desc;
        ImageView img;
        TextView kind;
        TextView time;
    }
}
