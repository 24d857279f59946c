/*
 * Renders each market offer as a row that pairs what is offered with what is wanted, and routes
 * the row's button to the hosting BuildActivity's acceptOffer. Each side shows either an item,
 * with a bitmap fetched from AndroidLauncher and its name, or one of seven resource keys mapped to
 * a drawable and a localized name. Rows are recycled through a CIViewHolder stored as the row's
 * tag. setData swaps the whole data set and notifies the attached list.
 */
package de.belrivex.urland.view.listdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.MarketOffer;
import de.belrivex.urland.view.BuildActivity;

import java.util.List;

/**
 * Konkreter DataAdapter fuer die Angebote des globalen Marktes.
 * 
 */
public class GlobalMarketAdapter extends ArrayAdapter<MarketOffer> {
    /**
     * List that getView reads rows from. The constructor sets it to the same list the superclass
     * is built with, while the click listener resolves offers through the inherited getItem.
     */
    List<MarketOffer> data = null;
    /**
     * Used to inflate rows and look up strings. On a button click it is cast to BuildActivity, so
     * accepting an offer needs the adapter to be created with a BuildActivity context.
     */
    Context context;

    /**
     * Aktualisiert den gehaltenen Datensatz.
     * 
     * @param items
     *            Der neue Datensatz.
     */
    public void setData(List<MarketOffer> items) {
        // Rebinds data first, then empties the inherited contents and refills them from it.
        // notifyDataSetChanged redraws the rows, and notifyDataSetInvalidated also tells observers
        // that the earlier data set is no longer valid.
        data = items;
        super.clear();
        super.addAll(data);
        super.notifyDataSetChanged();
        super.notifyDataSetInvalidated();
    }

    /**
     * Erzeugt einen neuen Adapter.
     * 
     * @param context
     *            Abhaengiger Interface-Kontext.
     * @param items
     *            Datensatz mit allen verfuegbaren Angeboten.
     */
    public GlobalMarketAdapter(Context context, List<MarketOffer> items) {
        super(context, R.layout.globalmarket_row, items);
        this.context = context;
        this.data = items;
    }

    /**
     * Erzeugt die Ansicht einer Listenzeile.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        CIViewHolder holder = null;

        // Inflates the row and looks up its child views only for a fresh row; a recycled
        // convertView already carries its holder as tag.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            row = inflater.inflate(R.layout.globalmarket_row, parent, false);

            holder = new CIViewHolder();
            holder.btn = (Button) row.findViewById(R.id.use_button);
            holder.img = (ImageView) row.findViewById(R.id.detailimg);
            holder.img2 = (ImageView) row.findViewById(R.id.detailimg2);
            holder.name = (TextView) row.findViewById(R.id.detailName);
            holder.name2 = (TextView) row.findViewById(R.id.detailName2);
            holder.amount = (TextView) row.findViewById(R.id.detailShort);
            row.setTag(holder);
        } else {
           holder = (CIViewHolder) row.getTag();
        }

        MarketOffer item = data.get(position);
        // Stored on every bind, not only at inflation, because a recycled row may now show a
        // different offer and the click listener reads this value.
        holder.position = position;

        // An offered item takes precedence, and the resource key is used only when it is null. A
        // null item image leaves the previous bitmap in place.
        if (item.getOfferItem() != null) {
            if (item.getOfferItem() != null && item.getOfferItem().getImg() != null) {
                holder.img.setImageBitmap(AndroidLauncher.getInstance().getBitmap(item.getOfferItem().getImg()));
            }
            holder.name.setText(item.getOfferItem().getName());
        } else {
            // The seven resource keys are matched exactly; any other key leaves img and name as
            // they were.
            if (item.getOfferResource().equals("flesh")) {
                holder.img.setImageResource(R.drawable.res_flesh);
                holder.name.setText(this.context.getString(R.string.flesh));
            } else if (item.getOfferResource().equals("water")) {
                holder.img.setImageResource(R.drawable.res_water);
                holder.name.setText(this.context.getString(R.string.water));
            } else if (item.getOfferResource().equals("wood")) {
                holder.img.setImageResource(R.drawable.res_wood);
                holder.name.setText(this.context.getString(R.string.wood));
            } else if (item.getOfferResource().equals("plant")) {
                holder.img.setImageResource(R.drawable.res_plant);
                holder.name.setText(this.context.getString(R.string.plants));
            } else if (item.getOfferResource().equals("ore")) {
                holder.img.setImageResource(R.drawable.res_ore);
                holder.name.setText(this.context.getString(R.string.ore));
            } else if (item.getOfferResource().equals("stone")) {
                holder.img.setImageResource(R.drawable.res_stone);
                holder.name.setText(this.context.getString(R.string.stone));
            } else if (item.getOfferResource().equals("gold")) {
                holder.img.setImageResource(R.drawable.res_gold);
                holder.name.setText(this.context.getString(R.string.gold));
            }
        }
        if (item.getWantItem() != null) {
            if (item.getWantItem() != null && item.getWantItem().getImg() != null) {
                holder.img2.setImageBitmap(AndroidLauncher.getInstance().getBitmap(item.getWantItem().getImg()));
            }
            // Prefixes the wanted amount, e.g. amount 5 of an item named Axe gives "5x Axe".
            holder.name2.setText(item.getWantAmount() + "x " + item.getWantItem().getName());
        } else {
            // Uses the same seven-key mapping as the offered side, but each name carries the
            // wanted-amount prefix, e.g. 3 of "stone" gives "3x " followed by the stone string.
            if (item.getWantResource().equals("flesh")) {
                holder.img2.setImageResource(R.drawable.res_flesh);
                holder.name2.setText(item.getWantAmount() + "x " + this.context.getString(R.string.flesh));
            } else if (item.getWantResource().equals("water")) {
                holder.img2.setImageResource(R.drawable.res_water);
                holder.name2.setText(item.getWantAmount() + "x " + this.context.getString(R.string.water));
            } else if (item.getWantResource().equals("wood")) {
                holder.img2.setImageResource(R.drawable.res_wood);
                holder.name2.setText(item.getWantAmount() + "x " + this.context.getString(R.string.wood));
            } else if (item.getWantResource().equals("plant")) {
                holder.img2.setImageResource(R.drawable.res_plant);
                holder.name2.setText(item.getWantAmount() + "x " + this.context.getString(R.string.plants));
            } else if (item.getWantResource().equals("ore")) {
                holder.img2.setImageResource(R.drawable.res_ore);
                holder.name2.setText(item.getWantAmount() + "x " + this.context.getString(R.string.ore));
            } else if (item.getWantResource().equals("stone")) {
                holder.img2.setImageResource(R.drawable.res_stone);
                holder.name2.setText(item.getWantAmount() + "x " + this.context.getString(R.string.stone));
            } else if (item.getWantResource().equals("gold")) {
                holder.img2.setImageResource(R.drawable.res_gold);
                holder.name2.setText(item.getWantAmount() + "x " + this.context.getString(R.string.gold));
            }
        }
        // Fills the offeredAmount format string with the offer amount as its argument.
        holder.amount.setText(context.getString(R.string.offeredAmount, item.getOfferAmount()));
        // The button carries the holder, so the listener reads the current position rather than
        // one captured when the listener was created.
        holder.btn.setTag(holder);

        // A new listener replaces the previous one on each bind.
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button b = (Button) v;
                // getItem reads the inherited list at the holder's position. The context cast
                // throws ClassCastException if the adapter was created outside a BuildActivity.
                CIViewHolder h = (CIViewHolder) b.getTag();
                ((BuildActivity) context).acceptOffer(getItem(h.position));
            }
        });

        return row;
    }

    /**
     * Caches one row's child views and the position it currently shows. It is created once per
     * inflated row and kept as that row's tag.
     */
    static class CIViewHolder {
        int position;
        ImageView img;
        ImageView img2;
        TextView name;
        TextView name2;
        TextView amount;
        Button btn;
    }
}
