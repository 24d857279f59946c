/*
 * Lists inventory items with an amount picker and a button that hands the chosen amount and the
 * item to an InventoryUser. One constructor takes a context that must itself implement
 * InventoryUser. The other takes a CreateItemOfferDialog, uses it as the user and switches every
 * row to trade mode. The seekbar writes its progress into the amount field, and the button passes
 * that field's text to performUse; rows are recycled through a ViewHolder tag, and listeners are
 * re-attached on each bind.
 */
package de.belrivex.urland.view.listdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.view.dialogs.CreateItemOfferDialog;

import java.util.List;

/**
 * DataAdapter fuer Inventar-Items.
 *
 */
public class InventoryAdapter extends ArrayAdapter<InventoryItem> {
    /**
     * Receives performUse calls from the row buttons; it is either the context itself or the
     * dialog.
     */
    private final InventoryUser user;
    public List<InventoryItem> data = null;
    int layoutResourceId;
    Context context;
    /**
     * Set to true only by the dialog constructor. It forces the button and the amount row visible
     * and gives the button the trade label.
     */
    boolean useTradeText = false;

    /**
     * Erzeugt einen neuen Adapter.
     * 
     * @param context
     *            Abhaengiger Interface-Kontext
     * @param layoutResourceId
     *            Repraesentation der Listendaten.
     * @param data
     *            Die anzuzeigenden Daten.
     */
    public InventoryAdapter(Context context, int layoutResourceId, List<InventoryItem> data) {
        super(context, layoutResourceId, data);
        // Throws ClassCastException if the context does not implement InventoryUser.
        this.user = (InventoryUser) context;
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;

    }

    /**
     * Erzeugt einen neuen Adapter.
     * 
     * @param context
     *            Abhaengiger Interface-Kontext
     * @param layoutResourceId
     *            Repraesentation der Listendaten.
     * @param data
     *            Die anzuzeigenden Daten.
     */
    public InventoryAdapter(CreateItemOfferDialog context, int layoutResourceId, List<InventoryItem> data) {
        // The dialog supplies the Android context through getContext and is itself the user.
        super(context.getContext(), layoutResourceId, data);
        this.user = context;
        this.layoutResourceId = layoutResourceId;
        this.context = context.getContext();
        this.data = data;
        this.useTradeText = true;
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
            row = inflater.inflate(this.layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.text = (TextView) row.findViewById(R.id.detailName);
            holder.description = (TextView) row.findViewById(R.id.detailShort);
            holder.img = (ImageView) row.findViewById(R.id.detailimg);
            holder.seekbar = (SeekBar) row.findViewById(R.id.seekent);
            holder.amount = (TextView) row.findViewById(R.id.amount);
            holder.button = (Button) row.findViewById(R.id.use_button);
            holder.amEdit = (EditText) row.findViewById(R.id.amountInput);
            holder.row2 = (TableRow) row.findViewById(R.id.tableRow2);

            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        InventoryItem item = data.get(position);
        // Refreshed on every bind so the button listener acts on the item this recycled row now
        // shows.
        holder.position = position;
        holder.text.setText(item.getName());
        holder.button.setTag(holder);
        holder.description.setText(item.getDescription());
        holder.amount.setText(context.getResources().getString(R.string.youhave) + item.getOwns());

        // Max is the owned count cast to int, so the seekbar cannot go above it.
        holder.seekbar.setMax((int) item.getOwns());
        // On a recycled row the previous bind's seekbar listener is still attached and may write
        // the new progress into amEdit, so the text is set afterwards. The text always ends as
        // "1", while the seekbar moves to 1 only when exactly one item is owned.
        holder.seekbar.setProgress(0);
        if (item.getOwns() == 1) {
            holder.amEdit.setText("1");
            holder.seekbar.setProgress(1);
        } else {
            holder.amEdit.setText("1");
        }

        // A null or empty image name skips the bitmap and leaves the view's current image.
        if (item.getImg() != null && !"".equals(item.getImg())) {
            holder.img.setImageBitmap(AndroidLauncher.getInstance().getBitmap(item.getImg()));
        }

        holder.seekbar.setTag(holder);
        holder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // do nothing
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // do nothing
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only seekbar moves update the text; typing in amEdit does not move the seekbar.
                ViewHolder holder = (ViewHolder) seekBar.getTag();
                holder.amEdit.setText(Integer.toString(progress));
            }
        });

        holder.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Button b = (Button) v;
                ViewHolder h = (ViewHolder) b.getTag();
                // The amount goes to the user as raw text; this adapter does not parse it.
                user.performUse(h.amEdit.getText().toString(), getItem(h.position));
            }
        });

        // Trade mode uses row2 and the button without null checks, so layouts used with the dialog
        // need both.
        if (useTradeText) {
            holder.button.setText(R.string.trade);
            holder.row2.setVisibility(View.VISIBLE);
            holder.button.setVisibility(View.VISIBLE);
        } else if (item.getAction().startsWith("give:") || item.getAction().startsWith("recipe:")
                || item.getAction().startsWith("createhero") || item.getAction().startsWith("wear:")
                || item.getAction().startsWith("buff:") || "boxes".equals(item.getGroup())) {
            // Reached for actions starting with give:, recipe:, createhero, wear: or buff:, or for
            // the group boxes. row2 may be absent from the layout, but the button may not.
            if (holder.row2 != null) {
                holder.row2.setVisibility(View.VISIBLE);
            }
            holder.button.setVisibility(View.VISIBLE);
        } else {
            // All other items get no amount controls and no button.
            if (holder.row2 != null) {
                holder.row2.setVisibility(View.GONE);
            }
            if (holder.button != null) {
                holder.button.setVisibility(View.GONE);
            }
        }
        return row;
    }

    static class ViewHolder {
        int position;
        ImageView img;
        TextView text;
        TextView description;
        TextView amount;
        SeekBar seekbar;
        Button button;
        EditText amEdit;
        TableRow row2;
    }
}
