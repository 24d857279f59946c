/*
 * Shows troop or resource amounts as report rows, using one of two row layouts. The constructors
 * pick the layout. getView tells the layouts apart by whether a ci_name view exists in the
 * inflated row and uses the matching set of view ids. Only the br_ set also fills a survived
 * count. Errors during binding are logged, and the row is returned as far as it was filled.
 */
package de.belrivex.urland.view.listdata;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.TroopAmount;

import java.util.List;

public class TroopAmountAdapter extends ArrayAdapter<TroopAmount> {

    Context context;
    int layoutResourceId;

    /**
     * Returns the list that was passed to the constructor.
     */
    public List<TroopAmount> getData() {
        return data;
    }

    List<TroopAmount> data = null;

    public TroopAmountAdapter(Context context,
                              List<TroopAmount> resources) {
        super(context, R.layout.report_resources, resources);
        layoutResourceId = R.layout.report_resources;
        this.context = context;
        this.data = resources;
    }

    /**
     * Both super and layoutResourceId get the same layout: report_troop when troop is true,
     * report_resources otherwise.
     */
    public TroopAmountAdapter(Context context,
                              List<TroopAmount> resources, boolean troop) {
        super(context, troop?R.layout.report_troop: R.layout.report_resources, resources);
        layoutResourceId = !troop?R.layout.report_resources: R.layout.report_troop;
        this.context = context;
        this.data = resources;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(
                    layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.text = (TextView) row.findViewById(R.id.ci_name);
            // A found ci_name means the ci_ ids are used. Otherwise the br_ ids are used, and only
            // that set fills survived.
            if(holder.text != null){
                holder.img = (ImageView) row.findViewById(R.id.ci_img);
                holder.amount = (TextView) row.findViewById(R.id.ci_amount);
            }else{
                holder.text = (TextView) row.findViewById(R.id.br_txtHeader);
                holder.img = (ImageView) row.findViewById(R.id.br_img);
                holder.amount = (TextView) row.findViewById(R.id.br_amount);
                holder.survived = (TextView) row.findViewById(R.id.br_description);
            }
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        TroopAmount troopAmount = data.get(position);

        // Any exception while binding is logged under "Urland". The row is still returned with
        // whatever was set before the failure.
        try {
            holder.text.setText(troopAmount.getName());
            holder.amount.setText(Long.toString(troopAmount.getAmount()));
            // The image is set only when the amount has a troop with a non-empty image name.
            if(troopAmount.getTroop() != null && troopAmount.getTroop().getImg() != null && !"".equals(troopAmount.getTroop().getImg())) {
                holder.img.setImageBitmap(AndroidLauncher.getInstance().getBitmap(troopAmount.getTroop().getImg()));
            }
            // survived stays null for rows built from the ci_ ids, so only br_ rows show the
            // survived count.
            if(holder.survived != null){
                holder.survived.setText(Long.toString(troopAmount.getSurvived()));
            }
        } catch (Exception e) {
            Log.e("Urland", e.getMessage(), e);
        }
        return row;
    }

    static class ViewHolder {
        public long id;
        TextView text;
        TextView amount;
        ImageView img;
        TextView survived;
    }
}
