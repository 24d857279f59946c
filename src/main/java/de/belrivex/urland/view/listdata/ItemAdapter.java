/*
 * Binds a list of inventory items to RecyclerView rows, each showing the item's name, the owned
 * count, an icon and a border that marks the one selected item. getItemCount, onBindViewHolder and
 * getItemAt all read the list given to the constructor directly. selectedItem only changes what
 * onBindViewHolder draws, so the border updates only when rows are bound again. Row clicks are
 * passed to the AdapterView-style listener set through setOnItemClickListener.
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

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {
	private List<InventoryItem> itemsData;
	private final Context context;
	private InventoryItem selectedItem;
	
	/**
	 * Returns null instead of throwing for positions outside the list, such as -1 or
	 * itemsData.size().
	 */
	public InventoryItem getItemAt(int position) {
		if (position>=0 && position < itemsData.size()) {
			return itemsData.get(position);
		}
		return null;
	}

	public void setSelectedItem(InventoryItem selectedItem) {
		this.selectedItem = selectedItem;
	}
	
	public InventoryItem getSelectedItem() {
		return selectedItem;
	}
	
	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return mItemClickListener;
	}
	public void setOnItemClickListener(AdapterView.OnItemClickListener mItemClickListener) {
		this.mItemClickListener = mItemClickListener;
	}
	/**
	 * ViewHolder.onClick reads this when the click happens, so a listener set after rows exist
	 * still gets their clicks; a null listener means clicks are ignored.
	 */
	protected AdapterView.OnItemClickListener mItemClickListener;

	// Class for holding reference in row of Recyclerview
	public class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		public TextView txtViewTitle;
		public ImageView imgViewIcon;
		public TextView amountView;
		private LinearLayout border;

		public ViewHolder(View itemLayoutView) {
			super(itemLayoutView);
			txtViewTitle = (TextView) itemLayoutView.findViewById(R.id.detailName);
			imgViewIcon = (ImageView) itemLayoutView
					.findViewById(R.id.detailimg);
			border = (LinearLayout) itemLayoutView
					.findViewById(R.id.itemborder);
			amountView = (TextView) itemLayoutView.findViewById(R.id.amount);
			itemLayoutView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mItemClickListener != null) {
				// The AdapterView argument is null and the id is 0, so only the view and the row
				// position carry information.
				mItemClickListener.onItemClick(null, v, getPosition(), 0);
			}
		}

	}

	// Create new views (invoked by the layout manager)
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// create a new view
		View itemLayoutView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.wearable_hrow, null);

		// create ViewHolder
		ViewHolder viewHolder = new ViewHolder(itemLayoutView);
		return viewHolder;
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {

		// - get data from your itemsData at this position
		// - replace the contents of the view with that itemsData
		InventoryItem item = itemsData.get(position);
		viewHolder.txtViewTitle.setText(item.getName());

		// A count of 0 blanks the amount text; otherwise owns 12 shows "12". Both branches write
		// the text, so a recycled row is reset.
		if (item.getOwns() == 0) {
			viewHolder.amountView.setText("");
		}
		else {
			viewHolder.amountView.setText(Long.toString(item.getOwns()));
		}
			
		
		// The bitmap is looked up by the item's image key; a null or empty key leaves the icon
		// view as it was.
		if (item.getImg()!=null && !"".equals(item.getImg())) {
			viewHolder.imgViewIcon.setImageBitmap(AndroidLauncher.getInstance().getBitmap(item.getImg()));
		}
		
		// Selection is matched by id rather than by object, so another InventoryItem instance with
		// the same id also shows as selected; every other row gets the dark border, which resets
		// recycled rows.
		if (selectedItem != null && selectedItem.getId()==item.getId()) {
			if (selectedItem != null && selectedItem.getId()==item.getId()) {
				viewHolder.border.setBackgroundResource(R.drawable.selectedbordershape);
			}
		}
		else {
			viewHolder.border.setBackgroundResource(R.drawable.darkbordershape);
		}
	}

	public ItemAdapter(Context context, List<InventoryItem> itemsData) {
		this.itemsData = itemsData;
		this.context = context;
	}

	// Return the size arrayList
	@Override
	public int getItemCount() {
		return itemsData.size();
	}
}
