package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the support library's LinearLayoutManager (android.support.v7.widget): lays the
 * RecyclerView's items out in a row (HORIZONTAL) or a column (the default).
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

	public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
	public static final int VERTICAL = LinearLayout.VERTICAL;

	private int orientation = VERTICAL;

	public LinearLayoutManager(Context context) {
	}

	public void setOrientation(int orientation) {
		// Any value is kept here, unlike the support library, which throws for one other than
		// HORIZONTAL or VERTICAL.
		this.orientation = orientation;
		if (recyclerView != null) {
			recyclerView.layoutChanged();
		}
	}

	@Override
	int getOrientation() {
		return orientation;
	}
}
