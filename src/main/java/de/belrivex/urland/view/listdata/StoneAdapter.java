/*
 * Shows inventory stones in a RecyclerView and outlines one selected stone. Each bound row shows
 * the stone's name, its owned count and an image derived from its action and amount.
 * onBindViewHolder picks the border by comparing the row's id with the selected item's id.
 * setSelectedItem and setData both rebind every row through notifyDataSetChanged. Row clicks go to
 * an AdapterView.OnItemClickListener, which gets only the clicked view and its position.
 */
package de.belrivex.urland.view.listdata;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.InventoryItem;

import java.util.List;

public class StoneAdapter extends
        RecyclerView.Adapter<StoneAdapter.ViewHolder> {

    private List<InventoryItem> itemsData;
    private final Context context;
    private InventoryItem selectedItem;

    /**
     * Returns null instead of throwing for a position outside the list, e.g. -1 or size().
     */
    public InventoryItem getItemAt(int position) {
        if(position >= 0 && position < itemsData.size()) {
            return itemsData.get(position);
        }
        return null;
    }
    public void setSelectedItem(InventoryItem selectedItem) {
        // Rebinds all rows, so the old selection loses its highlight and the new one gains it.
        // Passing null clears the selection.
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }
    public InventoryItem getSelectedItem() { return selectedItem; }
    public void setData(List<InventoryItem> stones){
        // Replaces the contents of the list given to the constructor in place, so the caller's
        // list changes as well.
        itemsData.clear();
        itemsData.addAll(stones);
        notifyDataSetChanged();
    }

    // item click support for the RecyclerView
    protected AdapterView.OnItemClickListener mItemClickListener;
    /**
     * The listener is set from outside. While it is null, row clicks are ignored.
     */
    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return mItemClickListener;}
    public void setOnItemClickListener(AdapterView.OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;}


    //class for inner use by our adapter
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtViewTitle;
        public ImageView imgViewIcon;
        public TextView txtAmount;
        private LinearLayout border;
        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            txtViewTitle = (TextView) itemLayoutView
                    .findViewById(R.id.detailName);
            imgViewIcon = (ImageView) itemLayoutView.findViewById(R.id.detailimg);
            txtAmount = (TextView)itemLayoutView.findViewById(R.id.amount);
            border = (LinearLayout)itemLayoutView.findViewById(R.id.itemborder);
            itemLayoutView.setOnClickListener(this);
        }
        //This overridden onClick is here for support of Recyclerview.OnItemClickListener
        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // The parent is passed as null and the id as 0, so only the view and the adapter
                // position carry information to the listener.
                mItemClickListener.onItemClick(null, v, getPosition(), 0);
            }
        }
    }

    public StoneAdapter(Context context, List<InventoryItem> itemsData) {
        this.itemsData = itemsData;
        this.context = context;

    }
    // Create new views (invoked by the layout manager)
    @Override
    public StoneAdapter.ViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType) {

        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.wearable_hrow, null);

        // Create ViewHolder from view
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // Get element from your dataset at this position and replace the contents of the view with that element
        InventoryItem item = itemsData.get(position);

        viewHolder.txtViewTitle.setText(item.getName());
        viewHolder.txtAmount.setText(Long.toString(item.getOwns()));
        // The image resource is found in two steps: the action and amount are mapped to a number,
        // then that number is mapped to a drawable.
        viewHolder.imgViewIcon.setImageResource(AndroidLauncher.getInstance().translateStoneToImage(AndroidLauncher.getInstance().translateStoneItemToInt(item.getAction(), item.getAmount())));

        // The two conditions are complementary, so every bound holder gets exactly one border. A
        // recycled holder never keeps the highlight from the stone it showed before.
        if(selectedItem == null || selectedItem.getId() != item.getId()){
            viewHolder.border.setBackgroundResource(R.drawable.darkbordershape);
        }
        if(selectedItem != null && selectedItem.getId() == item.getId()){
            viewHolder.border.setBackgroundResource(R.drawable.selectedbordershape);
        }

    }
    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // This is the size of the shared list, so it changes after setData.
        return itemsData.size();
    }
}
