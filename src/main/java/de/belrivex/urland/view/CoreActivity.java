package de.belrivex.urland.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.City;
import de.belrivex.urland.util.ValueFormatter;

/**
 * Base of the full-screen game activities: sets up the window and the layout, builds the tabs the
 * layout declares, fills the resource header and offers the back action and list sizing.
 */
public class CoreActivity extends BaseActivity {

	/**
	 * Set by initTabs; null when the layout has no tab host.
	 */
	protected TabHost tabHost;

	/**
	 * The back action of the screen: clicking it acts like the back key. Screens with a back button
	 * of their own forward its clicks here.
	 */
	protected Button backBtn;

	/**
	 * Shows the layout full-screen without a title, like the city view.
	 */
	protected void onCreate(Bundle savedInstanceState, int layoutResId) {
		super.onCreate(savedInstanceState);
		// The no-title request must come before setContentView below; Android throws if a window
		// feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(layoutResId);

		// This button is not added to any layout here; it only carries the back action as its
		// click listener.
		backBtn = new Button(this);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Rebuilds the tabs from the TextViews declared in the layout. Each tag becomes the tab tag,
	 * and the content child at the same index becomes its page, so tab and content order must
	 * match.
	 */
	protected void initTabs() {

		tabHost = (TabHost) findViewById(R.id.itemsTabHost);
		if (tabHost == null) return;

		// setup() is required before addTab when the tab host is found by id rather than being
		// hosted by a TabActivity.
		tabHost.setup();

		TabWidget widget = tabHost.getTabWidget();
		FrameLayout tabContent = tabHost.getTabContentView();
		TextView[] oldTextViews = new TextView[widget.getTabCount()];
		int count = 0;
		for (count = 0; count < widget.getTabCount(); count++) {
			// Every tab child declared in the layout must be a TextView, and its tag must be a
			// String, because it becomes the tab tag.
			oldTextViews[count] = (TextView) widget.getChildTabViewAt(count);
		}

		// Removed after saving the indicators because addTab adds new indicator views to this
		// widget.
		widget.removeAllViews();
		for (count = 0; count < tabContent.getChildCount(); count++) {
			// Every page starts hidden; the tab host makes a page visible only when its tab is
			// selected.
			tabContent.getChildAt(count).setVisibility(View.GONE);
		}

		for (count = 0; count < oldTextViews.length; count++) {

			final TextView tabWidgetTextView = oldTextViews[count];
			// The n-th tab takes the n-th content child, so the layout needs at least as many
			// content children as tabs.
			final View tabContentView = tabContent.getChildAt(count);

			TabHost.TabSpec spec = tabHost.newTabSpec((String) tabWidgetTextView.getTag());
			spec.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					// The factory hands back the page already in the layout rather than building a
					// new one, so the declared children are kept.
					return tabContentView;
				}
			});
			// The background becomes the indicator icon only when one is set.
			if (tabWidgetTextView.getBackground() == null) {
				spec.setIndicator(tabWidgetTextView.getText());
			} else {
				spec.setIndicator(tabWidgetTextView.getText(),
						tabWidgetTextView.getBackground());
			}
			tabHost.addTab(spec);
		}
		// Styles the newly created indicators, not the removed originals.
		for (count = 0; count < widget.getChildCount(); count++) {
			widget.getChildAt(count).setBackgroundResource(R.drawable.tab_bg);
		}
	}

	/**
	 * Shows the current city's resources and the player's plombium in the header views of the
	 * layout (the ids of the city view's header); views the layout lacks are skipped.
	 */
	public void updateTexts() {
		// Resource amounts are only set while a city is current. The plombium below is filled on
		// its own, whether or not there is a city.
		City city = AndroidLauncher.getInstance().getCurrentCity();
		if (city != null) {
			setAmount(R.id.cv_wood, city.getResources().getWood());
			setAmount(R.id.cv_stone, city.getResources().getStone());
			setAmount(R.id.cv_ore, city.getResources().getOre());
			setAmount(R.id.cv_plant, city.getResources().getPlant());
			setAmount(R.id.cv_flesh, city.getResources().getFlesh());
			setAmount(R.id.cv_water, city.getResources().getWater());
			setAmount(R.id.cv_gold, city.getResources().getGold());
		}
		TextView plomb = (TextView) findViewById(R.id.plomb_button);
		if (plomb != null && AndroidLauncher.getInstance().getPlayerData() != null) {
			plomb.setText(getString(R.string.plombstring, AndroidLauncher.getInstance().getPlayerData().getPlombium()));
		}
	}

	private void setAmount(int id, int amount) {
		TextView view = (TextView) findViewById(id);
		if (view != null) {
			view.setText(ValueFormatter.formatAmount(amount));
		}
	}

	/**
	 * Sizes a list inside a scroll view to show all its rows: sums the item heights and the
	 * dividers and sets that as the list's height. Returns false when the list has no adapter.
	 */
	public boolean setListViewHeightBasedOnItems(ListView listView) {
		return fitListToItems(listView);
	}

	/**
	 * The sizing behind setListViewHeightBasedOnItems, shared with CustomDialogClass.
	 */
	public static boolean fitListToItems(ListView listView) {

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {

			int numberOfItems = listAdapter.getCount();

			// Get total height of all items.
			int totalItemsHeight = 0;
			for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
				// A null convertView makes the adapter build a fresh row for each measurement.
				View item = listAdapter.getView(itemPos, null, listView);
				// Passing 0 means UNSPECIFIED for both dimensions, so each row reports its natural
				// height.
				item.measure(0, 0);
				totalItemsHeight += item.getMeasuredHeight();
			}

			// Get total height of all item dividers.
			int totalDividersHeight = listView.getDividerHeight()
					* (numberOfItems - 1);

			// Set list height.
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// For example, 3 rows of 40px with 2px dividers give 3*40 + 2*2 = 124px. List padding
			// is not included.
			params.height = totalItemsHeight + totalDividersHeight;
			listView.setLayoutParams(params);
			// The new height takes effect only on the next layout pass.
			listView.requestLayout();

			return true;

		} else {
			return false;
		}

	}
}
