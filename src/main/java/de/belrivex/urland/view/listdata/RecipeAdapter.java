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
import de.belrivex.urland.pojo.RecipeInventory;

import java.util.List;

/**
 * RecyclerView adapter for recipes with a single selected item shown with a highlighted border.
 */
public class RecipeAdapter extends RecyclerView.Adapter<RecipeAdapter.ViewHolder> {
    private List<RecipeInventory> itemsData;
    private final Context context;

    /**
     * Returns null instead of throwing for an out-of-range position.
     */
    public RecipeInventory getItemAt(int position){
        if(position >= 0 && position < itemsData.size() )
            return itemsData.get(position);
        else return null;
    }

    /**
     * Rebinds all rows because the old and new selected rows can be anywhere in the list.
     */
    public void setSelectedItem(RecipeInventory selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }


    private RecipeInventory selectedItem;

    public RecipeInventory getSelectedItem() {
        return selectedItem;
    }

    /**
     * Copies into the list held since construction; passing that same list would clear it first
     * and leave it empty.
     */
    public void setData(List<RecipeInventory> stones) {
        itemsData.clear();
        itemsData.addAll(stones);
        notifyDataSetChanged();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtViewTitle;
        public ImageView imgViewIcon;
        public TextView txtAmount;
        private LinearLayout border;


        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            txtViewTitle = (TextView) itemLayoutView.findViewById(R.id.detailName);
            imgViewIcon = (ImageView) itemLayoutView.findViewById(R.id.detailimg);
            txtAmount = (TextView)itemLayoutView.findViewById(R.id.amount);
            border  = (LinearLayout) itemLayoutView.findViewById(R.id.itemborder);
            itemLayoutView.setOnClickListener(this);
        }

        /**
         * Reuses the AdapterView listener type; the parent is passed as null and the id as 0, so
         * listeners must rely on the position alone.
         */
        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(null, v, getPosition(), 0);
            }

        }
    }
    protected AdapterView.OnItemClickListener mItemClickListener;

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return mItemClickListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mItemClickListener = onItemClickListener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecipeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {

        // Inflated without a parent, so the root's layout params from the XML are not applied.
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wearable_hrow, null);

        // create ViewHolder
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);

        return viewHolder;
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Get the data model based on position
        final RecipeInventory item = itemsData.get(position);
        // set the item name on the TextView
        viewHolder.txtViewTitle.setText(item.recipe.getName());
        // set the item amount on the TextView
        viewHolder.txtAmount.setText(Long.toString(item.amount));

        viewHolder.imgViewIcon.setImageBitmap(AndroidLauncher.getInstance().getBitmap(item.recipe.getImg()));
        // Selection is matched by recipe id, not by object identity, so a reloaded list keeps its
        // highlight. Both branches set the border, which is needed because views are recycled.
        if(selectedItem != null && selectedItem.recipe.getId() == item.recipe.getId()){
            if(selectedItem != null && selectedItem.recipe.getId() == item.recipe.getId()) {
                viewHolder.border.setBackgroundResource(R.drawable.selectedbordershape);
            }
        }else
            viewHolder.border.setBackgroundResource(R.drawable.darkbordershape);
    }

    public RecipeAdapter(Context context, List<RecipeInventory> itemsData) {
        this.itemsData = itemsData;
        this.context = context;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return itemsData.size();
    }

}
