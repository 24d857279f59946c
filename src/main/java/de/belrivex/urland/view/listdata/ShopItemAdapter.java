/*
 * Shows shop offers as list rows where the player picks a quantity with a seek bar and buys it
 * through the hosting context. getView reuses rows through a ViewHolder kept in the row's tag. It
 * fills in the name, description, price, struck-out original price and image, then attaches new
 * seek bar and button listeners. Both listeners find their row through the holder stored in the
 * widget's tag, so they read the position and price of the row's latest binding. The chosen
 * quantity goes to buyItem as unparsed text, together with the ShopItem.
 */
package de.belrivex.urland.view.listdata;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.ShopItem;

import java.util.List;

public class ShopItemAdapter extends ArrayAdapter<ShopItem> {

    Context context;
    int layoutResourceId;
    public List<ShopItem> data = null;
    /**
     * The hosting context, seen through its InventoryUser role; every purchase click is forwarded
     * to it.
     */
    private final InventoryUser user;

    public ShopItemAdapter(Context context, int layoutResourceId,
                           List<ShopItem> data) {
        super(context, layoutResourceId, data);
        // The cast throws ClassCastException during construction if the given context does not
        // implement InventoryUser.
        this.user = (InventoryUser) context;
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder = null;

        // A null convertView means there is no row to reuse, so the layout is inflated and its
        // views are looked up once. A reused row gets its holder back from the tag.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.text = (TextView) row.findViewById(R.id.detailName);
            holder.description = (TextView) row.findViewById(R.id.detailShort);
            holder.img = (ImageView) row.findViewById(R.id.detailimg);

            holder.seekbar = (SeekBar) row.findViewById(R.id.seekent);
            holder.amount = (TextView) row.findViewById(R.id.amount);

            holder.button = (Button) row.findViewById(R.id.use_button);
            holder.amEdit = (EditText) row.findViewById(R.id.amountInput);
            holder.origPrice = (TextView) row.findViewById(R.id.strikePrice);
            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        ShopItem item = data.get(position);
        holder.position = position;
        holder.text.setText(item.getLinkedItem().getName());

        // Tagging the button with the holder lets the click listener read the position this row
        // holds at click time, even after the row is recycled for another item.
        holder.button.setTag(holder);

        // The price is stored before the seek bar is reset below, so a progress callback fired by
        // that reset computes with this row's price, not the previous row's.
        holder.price = item.getPrice();
        holder.description.setText(item.getLinkedItem().getDescription());

        holder.amount.setText(Integer.toString(item.getPrice()));
        // The maximum is how many items the player's Plombium can pay for, using integer division:
        // 250 Plombium at price 100 gives 2. A price of 0 gives a maximum of 0.
        int unitPrice = item.getPrice();
        holder.seekbar.setMax(unitPrice > 0 ? AndroidLauncher.getInstance().getPlayerData().getPlombium() / unitPrice : 0);
        holder.seekbar.setProgress(0);
        // The original price appears struck through only when it exists (above 0) and differs from
        // the current price, e.g. 120 against 100. Otherwise it is hidden, which also removes it
        // from a recycled row that showed one.
        if(item.getOriginalPrice()>0 && item.getOriginalPrice() != item.getPrice()){
            holder.origPrice.setText(Integer.toString(item.getOriginalPrice()));
            holder.origPrice.setVisibility(View.VISIBLE);
            holder.origPrice.setPaintFlags(holder.origPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            holder.origPrice.setVisibility(View.GONE);
        }
        // When the player can afford exactly one item, the quantity starts at 1 instead of 0.
        if (holder.seekbar.getMax() == 1) {
            holder.amEdit.setText("1");
            holder.seekbar.setProgress(1);
        } else
            holder.amEdit.setText("0");
        // The image is replaced only when the item names a non-empty image. Otherwise the row
        // keeps the image it already shows.
        if (item.getLinkedItem().getImg() != null
                && !"".equals(item.getLinkedItem().getImg())) {
            holder.img.setImageBitmap(AndroidLauncher.getInstance()
                    .getBitmap(item.getLinkedItem().getImg()));
        }
        holder.seekbar.setTag(holder);
        holder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ShopItemAdapter.ViewHolder holder = (ShopItemAdapter.ViewHolder) seekBar.getTag();
                holder.amEdit.setText(Integer.toString(progress));
                // Shows the total cost. Below 2 it shows the unit price, so 0 and 1 both show e.g.
                // 100. From 2 up it shows price times quantity, e.g. 3 at price 100 shows 300.
                if (progress < 2)
                    holder.amount.setText(Integer.toString(holder.price));
                else
                    holder.amount.setText(Integer.toString(holder.price * progress));

            }


        });
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button b = (Button) view;
                ViewHolder h = (ViewHolder) b.getTag();

                // The amount is passed as the raw text of the input field, so parsing and
                // validation are up to buyItem.
                user.buyItem(h.amEdit.getText().toString(), getItem(h.position));
            }
        });
        return row;
    }

    /**
     * Per-row view references, plus the position and unit price from the row's latest binding.
     */
    static class ViewHolder {
        TextView text;
        TextView description;
        public int price;
        int position;
        ImageView img;
        SeekBar seekbar;
        TextView amount;
        Button button;
        EditText amEdit;
        TextView origPrice;
    }

}
