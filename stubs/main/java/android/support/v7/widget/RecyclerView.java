package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Stand-in for the support library's RecyclerView (android.support.v7.widget). It shows every
 * item of its adapter: a scrolling row or column (after its LinearLayoutManager's orientation)
 * with one view holder created and bound per item, all made again on notifyDataSetChanged.
 * Views are not recycled.
 */
public class RecyclerView extends FrameLayout {

	private Adapter<?> adapter;
	private LayoutManager layoutManager;
	private ItemAnimator itemAnimator;
	private LinearLayout itemsView;

	public RecyclerView(Context context) {
		super(context);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLayoutManager(LayoutManager layoutManager) {
		if (this.layoutManager != null) {
			this.layoutManager.recyclerView = null;
		}
		this.layoutManager = layoutManager;
		if (layoutManager != null) {
			// A manager still held by another RecyclerView is taken over silently here; the
			// support library throws IllegalArgumentException.
			layoutManager.recyclerView = this;
		}
		layoutChanged();
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.recyclerView = null;
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.recyclerView = this;
		}
		dataSetChanged();
	}

	public void setItemAnimator(ItemAnimator itemAnimator) {
		this.itemAnimator = itemAnimator;
	}

	/** Builds the scrolling row or column for the layout manager's orientation. */
	void layoutChanged() {
		removeAllViews();
		itemsView = null;
		if (layoutManager == null) {
			return;
		}
		int orientation = layoutManager.getOrientation();
		FrameLayout scroller = orientation == LinearLayoutManager.HORIZONTAL ? new HorizontalScrollView(getContext())
				: new ScrollView(getContext());
		itemsView = new LinearLayout(getContext());
		itemsView.setOrientation(orientation);
		scroller.addView(itemsView, new LayoutParams(orientation == LinearLayoutManager.HORIZONTAL ? LayoutParams.WRAP_CONTENT
				: LayoutParams.MATCH_PARENT, orientation == LinearLayoutManager.HORIZONTAL ? LayoutParams.MATCH_PARENT
				: LayoutParams.WRAP_CONTENT));
		addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dataSetChanged();
	}

	/** Creates and binds one holder per item; nothing shows without a layout manager. */
	void dataSetChanged() {
		if (itemsView == null) {
			return;
		}
		itemsView.removeAllViews();
		if (adapter != null) {
			fill(adapter);
		}
	}

	private <VH extends ViewHolder> void fill(Adapter<VH> adapter) {
		for (int i = 0; i < adapter.getItemCount(); i++) {
			// The view type is always 0 here; the support library passes
			// getItemViewType(position).
			VH holder = adapter.onCreateViewHolder(itemsView, 0);
			holder.position = i;
			adapter.onBindViewHolder(holder, i);
			itemsView.addView(holder.itemView);
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {

		RecyclerView recyclerView;

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		/** Makes the RecyclerView showing this adapter create and bind all its items again. */
		public final void notifyDataSetChanged() {
			if (recyclerView != null) {
				recyclerView.dataSetChanged();
			}
		}
	}

	public abstract static class ViewHolder {

		public final View itemView;

		int position = -1;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}

		/** The adapter position this holder was last bound to, -1 before that. */
		public final int getPosition() {
			return position;
		}
	}

	/** Arranges the items; LinearLayoutManager gives the orientation. */
	public abstract static class LayoutManager {

		RecyclerView recyclerView;

		abstract int getOrientation();
	}

	/**
	 * Animates item changes. notifyDataSetChanged, the only change the callers report, is not
	 * animated by the real RecyclerView either, so there is nothing to animate here.
	 */
	public abstract static class ItemAnimator {
	}
}
