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
import de.belrivex.urland.pojo.Wearable;
import de.belrivex.urland.pojo.WearableInventory;
import de.belrivex.urland.view.util.WearImageCreator;

import java.util.List;

/**
 * RecyclerView adapter for the wearables a hero can put on: name and picture with the
 * enforcement overlay. The list given to the constructor is kept, so changes to it show after
 * notifyDataSetChanged.
 */
public class HeroWearAdapter extends RecyclerView.Adapter<HeroWearAdapter.ViewHolder> {
	private final List<WearableInventory> itemsData;
	private final Context context;
	protected AdapterView.OnItemClickListener mItemClickListener;

	public HeroWearAdapter(Context context, List<WearableInventory> itemsData) {
		this.context = context;
		this.itemsData = itemsData;
	}

	/**
	 * Returns null instead of throwing for a position outside the list.
	 */
	public WearableInventory getItemAt(int position) {
		// Negative or too-large positions return null.
		if (position >= 0 && position < itemsData.size()) {
			return itemsData.get(position);
		}
		return null;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener mItemClickListener) {
		this.mItemClickListener = mItemClickListener;
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView txtViewTitle;
		public ImageView imgViewIcon;
		public TextView amountView;
		private LinearLayout border;

		public ViewHolder(View itemLayoutView) {
			super(itemLayoutView);
			txtViewTitle = (TextView) itemLayoutView.findViewById(R.id.detailName);
			imgViewIcon = (ImageView) itemLayoutView.findViewById(R.id.detailimg);
			amountView = (TextView) itemLayoutView.findViewById(R.id.amount);
			border = (LinearLayout) itemLayoutView.findViewById(R.id.itemborder);
			itemLayoutView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Clicks are ignored while no listener is set; the listener gets a null parent and
			// an id of 0.
			if (mItemClickListener != null) {
				// The listener field is read at click time, so a listener set later also applies
				// to rows already shown.
				mItemClickListener.onItemClick(null, v, getPosition(), 0);
			}
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemLayoutView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.wearable_hrow, null);
		return new ViewHolder(itemLayoutView);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		WearableInventory wi = itemsData.get(position);
		// Wearables not worn by the hero are not loaded yet; they are loaded on first use, as
		// HeroDialog does for the worn ones.
		if (wi.getWearable() == null) {
			// The wearable is loaded on the first bind and stored in the shared list entry, so
			// later binds skip the load.
			Wearable w = AndroidLauncher.getInstance().getWearDAO()
					.loadSet(AndroidLauncher.getInstance().getServerId(), wi.getWearId());
			// The result is used without a check, so the load must return a wearable for this id.
			wi.setWearable(w);
			// A set id of 0 or less means the piece belongs to no set.
			if (w.getSetId() > 0) {
				wi.setWearableSet(AndroidLauncher.getInstance().getWsDAO()
						.loadSet(AndroidLauncher.getInstance().getServerId(), w.getSetId()));
			}
		}
		viewHolder.txtViewTitle.setText(wi.getWearable().getName());
		// Each entry is a single piece, so no amount is shown.
		viewHolder.amountView.setText("");
		// The border is set on every bind, because a recycled holder keeps what its last item set.
		viewHolder.border.setBackgroundResource(R.drawable.darkbordershape);
		// Runs after the load above, so the image sees the wearable and any set.
		WearImageCreator.fillImage(context, viewHolder.imgViewIcon, wi);
	}

	@Override
	public int getItemCount() {
		return itemsData.size();
	}
}
