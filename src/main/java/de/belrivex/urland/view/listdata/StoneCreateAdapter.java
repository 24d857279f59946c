/*
 * Lists resource costs in BuildActivity as rows where the player picks an amount with a seek bar
 * or an input field, then trades it to create a stone. getView reuses rows through a ViewHolder
 * kept in the row tag and fills in each CostHolder's name, description, owned count and image. It
 * attaches new listeners that find their row through the holder tagged on the widget. The trade
 * button passes the typed text and the CostHolder to performCreateStone. ViewHolder.setAmount
 * parses an amount and writes it back into the list as the required count.
 */
package de.belrivex.urland.view.listdata;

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
import de.belrivex.urland.view.BuildActivity;

import java.util.List;

public class StoneCreateAdapter extends ArrayAdapter<CostHolder> {

    private final BuildActivity dialog;

    private final List<CostHolder> data;

    /**
     * A string resource id shown in front of the owned count. It defaults to youhave.
     */
    private Integer amountText = R.string.youhave;

    public StoneCreateAdapter(BuildActivity context, List<CostHolder> resourceCosts) {
        super(context, R.layout.resourceview_row, resourceCosts);
        this.dialog = context;


        data = resourceCosts;
    }

    /**
     * Affects only rows bound afterwards. Rows already shown keep their old label until they are
     * rebound.
     */
    public void setAmountText(Integer s){
        amountText = s;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            row = LayoutInflater.from(dialog).inflate(
                    R.layout.resourceview_row, parent, false);
            holder = new ViewHolder();

            holder.text = (TextView) row.findViewById(R.id.detailName);
            holder.description = (TextView) row.findViewById(R.id.detailShort);
            holder.img = (ImageView) row.findViewById(R.id.detailimg);

            holder.seekbar = (SeekBar) row.findViewById(R.id.seekent);
            holder.amount = (TextView) row.findViewById(R.id.amount);

            holder.button = (Button) row.findViewById(R.id.use_button);
            holder.amEdit = (EditText) row.findViewById(R.id.amountInput);
            holder.row2 = (TableRow)row.findViewById(R.id.tableRow2);
            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        CostHolder cost = data.get(position);
        holder.position = position;
        holder.text.setText(cost.getName());

        holder.button.setTag(holder);

        holder.description.setText(cost.getDescription());

        holder.amount.setText(dialog.getResources().getString(amountText) + cost.getOwns());
        // The seek bar range is 0 up to the owned count. intValue keeps only the low 32 bits of a
        // larger count.
        holder.seekbar.setMax(cost.getOwns().intValue());
        holder.seekbar.setProgress(0);

        // Both branches start the input at 1. Only when exactly one is owned does the bar also
        // move to 1.
        if (cost.getOwns() == 1) {
            holder.amEdit.setText("1");
            holder.seekbar.setProgress(1);
        } else
            holder.amEdit.setText("1");
        holder.img.setImageResource(cost.getBitmap());
        holder.seekbar.setTag(holder);
        holder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seek bar only copies its progress into the input field. The amount sent on
                // trade is always read from that field.
                StoneCreateAdapter.ViewHolder holder = (StoneCreateAdapter.ViewHolder) seekBar.getTag();
                holder.amEdit.setText(Integer.toString(progress));


            }


        });
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button b = (Button) view;
                ViewHolder h = (ViewHolder) b.getTag();

                dialog.performCreateStone(h.amEdit.getText().toString(), getItem(h.position));
            }
        });
        // The button label is set on every bind, so the layout's own text is always replaced.
        holder.button.setText(dialog.getString(R.string.trade));
        return row;
    }

    public List<CostHolder> getData() {
        return data;
    }

    /**
     * Not static, so setAmount can reach the adapter's list through the row's position.
     */
    public class ViewHolder {
        TextView text;
        TextView description;
        int position;
        ImageView img;
        SeekBar seekbar;
        TextView amount;
        Button button;
        EditText amEdit;
        TableRow row2;




        public void setAmount(String s) {
            try {
                // A parse failure, such as empty or non-numeric text, is swallowed and leaves the
                // required count unchanged.
                data.get(position).setRequired(Long.parseLong(s));
            }catch (Exception e){

            }
        }
    }

}
