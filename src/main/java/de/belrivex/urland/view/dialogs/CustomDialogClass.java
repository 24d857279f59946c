package de.belrivex.urland.view.dialogs;


import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.belrivex.urland.view.CoreActivity;

/**
 * Base of the game's dialogs: a title-less dialog owned by an activity that shows one layout.
 * Subclasses set useBackground and fullScreen in their constructor; both are applied in onCreate.
 */
public class CustomDialogClass extends Dialog {

	/**
	 * The activity that owns the dialog.
	 */
	protected final Activity c;

	/**
	 * The layout shown by the dialog.
	 */
	protected int layout;

	/**
	 * false leaves the window transparent, so only the layout itself is seen.
	 */
	protected boolean useBackground = true;

	/**
	 * true stretches the window over the whole screen; false wraps the layout.
	 */
	protected boolean fullScreen = false;

	/**
	 * A refresh that posts itself again on its handler, set by repeatWhileShown.
	 */
	private Handler repeatHandler;
	private Runnable repeated;

	public CustomDialogClass(Activity activity, int layout) {
		super(activity);
		setOwnerActivity(activity);
		this.c = activity;
		this.layout = layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must precede setContentView, or the dialog throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!useBackground) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		setContentView(layout);
		if (fullScreen) {
			// The size is applied to the window after the content is set, replacing the default
			// wrap size.
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		}
	}

	/**
	 * The runnable, which posts itself again, runs one second after each start of the dialog and
	 * is removed whenever the dialog stops. Called from onCreate, before the dialog starts.
	 */
	protected void repeatWhileShown(Handler handler, Runnable runnable) {
		// Whenever a runnable is set, the handler must be non-null, because onStart and onStop use
		// it without a check.
		repeatHandler = handler;
		repeated = runnable;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (repeated != null) {
			// Only the first run is scheduled here, one second after start. Any later runs are
			// posted by the runnable itself.
			repeatHandler.postDelayed(repeated, 1000);
		}
	}

	@Override
	protected void onStop() {
		if (repeated != null) {
			// Removed before the dialog stops, so no pending refresh runs while the dialog is not
			// shown.
			repeatHandler.removeCallbacks(repeated);
		}
		super.onStop();
	}

	/**
	 * Sets the height of the list to the sum of its rows and dividers, so that a list inside a
	 * scroll view shows all rows. Returns false if the list has no adapter yet.
	 */
	public boolean setListViewHeightBasedOnItems(ListView listView) {
		return CoreActivity.fitListToItems(listView);
	}

	/**
	 * Sets the height of the grid to the sum of its rows (the highest cell of each row) and the
	 * spacing between them. Returns false if the grid has no adapter yet.
	 */
	public boolean setGridViewHeightBasedOnItems(GridView gridView) {
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return false;
		}
		int numberOfItems = listAdapter.getCount();
		// getNumColumns can return a non-positive value, such as the auto-fit marker before
		// layout. That case is treated as one column.
		int columns = gridView.getNumColumns() > 0 ? gridView.getNumColumns() : 1;
		// Ceiling division: 7 items in 3 columns give (7 + 2) / 3 = 3 rows.
		int rows = (numberOfItems + columns - 1) / columns;

		int totalRowsHeight = 0;
		for (int row = 0; row < rows; row++) {
			int rowHeight = 0;
			// The index bound stops the last row early when it is only partly filled.
			for (int col = 0; col < columns && row * columns + col < numberOfItems; col++) {
				View item = listAdapter.getView(row * columns + col, null, gridView);
				item.measure(0, 0);
				rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
			}
			totalRowsHeight += rowHeight;
		}

		// Spacing lies only between rows: 3 rows with 8px spacing add 16px, and zero rows add
		// none.
		int totalSpacingHeight = rows > 0 ? gridView.getVerticalSpacing() * (rows - 1) : 0;

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// Unlike the list sizing, the grid's top and bottom padding are added.
		params.height = totalRowsHeight + totalSpacingHeight + gridView.getPaddingTop() + gridView.getPaddingBottom();
		gridView.setLayoutParams(params);
		gridView.requestLayout();
		return true;
	}

	/**
	 * Draws the view into a new bitmap; null takes the whole dialog window.
	 */
	public Bitmap takeScreenShot(View v) {
		View view = v != null ? v : getWindow().getDecorView().getRootView();
		// The view must already be laid out, because createBitmap throws for a width or height of
		// 0.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
}
