/*
 * Binds a list of CostHolder resources inside one of four dialogs, each row pairing a seek bar
 * with a number field for the amount to use. Each constructor stores only its own dialog, and
 * getView checks those fields to choose the context, the text-change handling and whether the
 * trade button is shown. The seek bar and the edit field both write the chosen amount into the
 * item's required value. The button passes the field's text and the row's item to the event or
 * offer dialog's performTrade.
 */
package de.belrivex.urland.view.listdata;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Event;
import de.belrivex.urland.view.dialogs.CreateOfferDialog;
import de.belrivex.urland.view.dialogs.DonateDialog;
import de.belrivex.urland.view.dialogs.EventTradeDialog;
import de.belrivex.urland.view.dialogs.TroopActionDialog;

import java.util.LinkedList;

public class ResourceTradeAdapter extends ArrayAdapter<CostHolder>{
    /**
     * The list passed to the superclass. Rows read items through getItem(position).
     */
    private final LinkedList<CostHolder> data;
    private CreateOfferDialog cdialog;
    private TroopActionDialog tdialog;
    private DonateDialog donate;
    /**
     * Upper limit for each seek bar. It is set to 100000 by every constructor and can be changed
     * from outside.
     */
    public int maxValue;
    private EventTradeDialog dialog;
    /**
     * String resource used as the prefix before the owned amount. setAmountText swaps it for all
     * rows bound afterwards.
     */
    private Integer amountText = R.string.youhave;

    public ResourceTradeAdapter(EventTradeDialog dialog, LinkedList<CostHolder> items, Event event) {
        super(dialog.getContext(), R.layout.resourceview_row, items);
        this.dialog = dialog;
        maxValue = 100000;
        data = items;
    }

    public ResourceTradeAdapter(TroopActionDialog dialog, LinkedList<CostHolder> items) {
        super(dialog.getContext(), R.layout.resourceview_row, items);
        tdialog = dialog;
        maxValue = 100000;
        data = items;
    }
    public ResourceTradeAdapter(DonateDialog dialog, LinkedList<CostHolder> items) {
        super(dialog.getContext(), R.layout.resourceview_row, items);
        this.data = items;
        donate = dialog;
        maxValue = 100000;
    }

    public ResourceTradeAdapter(CreateOfferDialog dialog, LinkedList<CostHolder> items) {
        super(dialog.getContext(), R.layout.resourceview_row, items);
        cdialog = dialog;
        maxValue = 100000;
        data = items;
    }

    public LinkedList<CostHolder> getData() {
        return data;
    }

    public void setAmountText(Integer text){
        amountText = text;
    }

    /**
     * Holds one row's views plus the position it was last bound to, so tag-based listeners reach
     * the right item.
     */
    public class ViewHolder {
        TextView text;
        TextView description;
        TextView amount;
        SeekBar seekbar;
        Button button;
        ImageView img;
        int position;
        EditText amEdit;
        TableRow row2;

        /**
         * Parses the text as a long and stores it as the item's required amount. Text that does
         * not parse leaves the amount unchanged.
         */
        public void setAmount(String st) {
            try{
                getItem(position).setRequired(Long.parseLong(st));
            }catch (Exception e){
                //Eat it
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if(row == null)
        {
            LayoutInflater inflater;
            // Exactly one dialog field is set per adapter, so the first non-null one in this order
            // supplies the context. tdialog is used when none of the others is set.
            if(dialog != null)
                inflater = LayoutInflater.from(dialog.getContext());
            else if(donate != null)
                inflater  = LayoutInflater.from(donate.getContext());
            else if(cdialog != null)
                inflater  = LayoutInflater.from(cdialog.getContext());
                else
                inflater  = LayoutInflater.from(tdialog.getContext());
            row = inflater.inflate(R.layout.resourceview_row, parent, false);

            holder = new ViewHolder();
            holder.text = (TextView)row.findViewById(R.id.detailName);
            holder.description = (TextView)row.findViewById(R.id.detailShort);
            holder.img = (ImageView)row.findViewById(R.id.detailimg);
            holder.seekbar = (SeekBar)row.findViewById(R.id.seekent);
            holder.amount = (TextView)row.findViewById(R.id.amount);
            holder.button = (Button)row.findViewById(R.id.use_button);
            holder.amEdit = (EditText)row.findViewById(R.id.amountInput );
            holder.row2 = (TableRow)row.findViewById(R.id.tableRow2);
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }

        final CostHolder cost = getItem(position);
        holder.position = position;
        holder.text.setText(cost.getName());
        // The button's tag carries the holder, so the click handler can find the row's current
        // position.
        holder.button.setTag(holder);
        holder.description.setText("");
        holder.description.setVisibility(View.GONE);

        if(dialog != null){
            holder.amount.setText(dialog.getContext().getResources().getString(amountText)+cost.getOwns());
        }
        else if(donate != null){
            holder.amount.setText(donate.getContext().getResources().getString(amountText)+cost.getOwns());
        }
        else if(cdialog != null){
            holder.amount.setText(cdialog.getContext().getResources().getString(amountText)+cost.getOwns());
        }
        else if(tdialog != null){
            holder.amount.setText(tdialog.getContext().getResources().getString(amountText)+cost.getOwns());
        }

        // Caps the bar at the smaller of owned amount and maxValue, so owning 250000 gives a max
        // of 100000 and owning 40 gives 40.
        holder.seekbar.setMax(Math.min(cost.getOwns().intValue(), maxValue));
        // A missing required amount is treated as 0 before it is used for the bar and the text.
        if(cost.getRequired() == null)
            cost.setRequired(0l);

        holder.seekbar.setProgress(cost.getRequired().intValue());

        // Applies only to the EventTradeDialog adapter. With nothing required the field shows "1",
        // and the bar moves to 1 only when exactly one is owned. The item's required value stays 0
        // in both cases.
        if(tdialog == null && donate == null && cdialog == null) {
            if (cost.getRequired().intValue() == 0) {
                if (cost.getOwns() == 1) {
                    holder.amEdit.setText("1");
                    holder.seekbar.setProgress(1);
                } else
                    holder.amEdit.setText("1");
            } else
                holder.amEdit.setText(Long.toString(cost.getRequired()));
        }
        else{
            // For the other three dialogs the field shows the current required amount, and edits
            // flow back into the item and the bar.
            holder.amEdit.setText(Long.toString(cost.getRequired()));
            final ViewHolder finalHolder = holder;
            holder.amEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit is parsed into the required amount. For example "3000000000"
                    // still parses as a long, but Integer.parseInt then throws, so the bar is not
                    // moved.
                    finalHolder.setAmount(s.toString());
                    try{
                        finalHolder.setAmount(s.toString());
                        finalHolder.seekbar.setProgress(Integer.parseInt(s.toString()) );
                    }catch (Exception e){
                        //EAT IT
                    }
                }
            });
        }

        // getBitmap supplies a drawable resource id, not a bitmap object.
        holder.img.setImageResource(cost.getBitmap());

        // The holder goes on the seek bar's tag so the callback can reach the row's edit field.
        holder.seekbar.setTag(holder);
        holder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled, so setProgress calls made during binding or from
                // the text watcher do not write back into the item.
                if(fromUser){
                    ViewHolder holder = (ViewHolder)seekBar.getTag();
                    // Mirrors the dragged value into the field and the item. The cost object
                    // captured here is the one from this binding, because the listener is replaced
                    // on every bind.
                    holder.amEdit.setText( Integer.toString(progress));
                    cost.setRequired( (long) progress);
                    Log.i("Urland", "Progressed "+cost.getName()+" to "+progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button b = (Button)v;
                ViewHolder h= (ViewHolder)b.getTag();
                // Only the event and offer dialogs trade. The amount text is passed raw, so those
                // dialogs parse it themselves.
                if(dialog != null)
                    dialog.performTrade(h.amEdit.getText().toString(), getItem(h.position));
                else if(cdialog != null)
                    cdialog.performTrade(h.amEdit.getText().toString(), getItem(h.position));
            }
        });

        // The button is labelled and shown for the trading dialogs only. For the troop and donate
        // dialogs it is hidden.
        if(dialog != null){
            holder.button.setText(dialog.getContext().getString(R.string.trade));
        }
        else if(cdialog != null){
            holder.button.setText(cdialog.getContext().getString(R.string.trade));
        }
        else
            holder.button.setVisibility(View.GONE);

        return row;
    }
}
