/*
 * Lists trade offers inside EventTradeDialog as rows with a name, owned count, image and a trade
 * button. getView reuses rows through a ViewHolder kept in the row tag and tags the button with
 * that holder. A click therefore finds the row's current position and passes that CostHolder to
 * acceptTrade.
 */
package de.belrivex.urland.view.listdata;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Event;
import de.belrivex.urland.view.dialogs.EventTradeDialog;

import java.util.LinkedList;

public class TradeReceiveAdapter extends ArrayAdapter<CostHolder> {

    private final EventTradeDialog dialog;
    private final Event event;
    private final LinkedList<CostHolder> data;

    public TradeReceiveAdapter(EventTradeDialog context, LinkedList<CostHolder> resourceCosts, Event _event) {
        // The context comes from the dialog, so the dialog must already have one when the adapter
        // is created.
        super(context.getContext(),R.layout.select_tradeofferrow, resourceCosts);
        event = _event;
        this.dialog = context;

        data = resourceCosts;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(dialog.getContext());
            row = inflater.inflate(R.layout.select_tradeofferrow,
                    parent, false);
            holder = new ViewHolder();

            holder.text = (TextView) row.findViewById(R.id.detailName);
            holder.description = (TextView) row.findViewById(R.id.detailShort);
            holder.img = (ImageView) row.findViewById(R.id.detailimg);
            holder.amount = (TextView) row.findViewById(R.id.br_amount);

            holder.button = (Button) row.findViewById(R.id.use_button);
            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        CostHolder cost = data.get(position);
        holder.position = position;
        holder.text.setText(cost.getName());

        holder.button.setTag(holder);
        // The description is always cleared for these rows.
        holder.description.setText("");
        // If the row layout has no br_amount view, the lookup left this null and the owned count
        // is skipped.
        if(holder.amount != null){
            holder.amount.setText(dialog.getContext().getResources().getString(R.string.youhave) + cost.getOwns());
        }
        holder.img.setImageResource(cost.getBitmap());

        // A new listener is attached on every bind. It reads the position from the holder tagged
        // on the button, not from the position captured here.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button b = (Button)view;
                ViewHolder h = (ViewHolder) b.getTag();
                dialog.acceptTrade(getItem(h.position));
            }
        });
        holder.button.setText(dialog.getContext().getString(R.string.trade));

        return row;
    }


    static class ViewHolder {
        TextView text;
        TextView description;
        int position;
        ImageView img;
        Button button;
        TextView amount;
    }

}
