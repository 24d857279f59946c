/*
 * Shows an event's name, description, optional image, reward list and hero ranking in a tabbed
 * dialog. onCreate rebuilds the layout's tabs, fills the static event views and binds both lists.
 * It then starts the ranking request while the hero list is still empty. Rows arrive later through
 * updateRanking, which feeds the same RankHeroAdapter on the UI thread, so onCreate must have run
 * before updateRanking is called.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Event;
import de.belrivex.urland.pojo.RankHero;
import de.belrivex.urland.view.listdata.EventRewardAdapter;
import de.belrivex.urland.view.listdata.RankHeroAdapter;

import java.util.LinkedList;
import java.util.List;

public class TournamentScoresDialog extends CustomDialogClass {

	private final Event event;
	/**
	 * Starts empty and is bound to the hero list in onCreate, before any ranking data exists.
	 */
	private List<RankHero> heroData = new LinkedList<RankHero>();
	private RankHeroAdapter rankHeroAdapter;
	private TabHost tabHost;
	private Button okButton;
	private EventRewardAdapter adapter;
	private final Activity act;

	/**
	 * Builds a cancelable dialog and shows it; showing runs onCreate, which is where the ranking
	 * request starts.
	 */
	public static void showDialog(final Activity act, final Event event) {
		TournamentScoresDialog result = new TournamentScoresDialog(act, event);
		result.setCancelable(true);
		result.show();
	}

	public TournamentScoresDialog(final Activity a, final Event event) {
		super(a, R.layout.dialog_eventscores);
		this.event = event;
		this.act = a;

		this.useBackground = false;
		this.fullScreen = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initTabs();

		okButton = findViewById(R.id.yes_button);
		okButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TournamentScoresDialog.this.dismiss();
			}
		});

		TextView detailName = findViewById(R.id.detailName);
		detailName.setText(event.getName());

		TextView detailShort = findViewById(R.id.detailShort);
		detailShort.setText(event.getDescription());

		// A null or empty image name skips decoding and leaves the layout's default image; the
		// equals call on the literal is null-safe, so the order of the two checks does not matter.
		if (!"".equals(event.getImage()) && event.getImage() != null) {
			ImageView img = findViewById(R.id.detailimg);
			img.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher
					.getInstance().getImage(event.getImage())));
		}

		ListView heroListView = findViewById(R.id.herolist);
		// While the adapter has no rows, which includes the time before the ranking loads, the
		// noRank view is shown in place of the list.
		heroListView.setEmptyView(findViewById(R.id.noRank));
		rankHeroAdapter = new RankHeroAdapter(getContext(),
				R.layout.campaign_scores, heroData);
		heroListView.setAdapter(rankHeroAdapter);

		ListView itemsListView = findViewById(R.id.pricelist);
		// A null reward list is replaced by an empty one so the adapter never receives null.
		adapter = new EventRewardAdapter(act,
				event.getRewards() == null ? new LinkedList()
						: event.getRewards(),
				R.layout.eventreward_whiterow);
		itemsListView.setAdapter(adapter);

		setListViewHeightBasedOnItems(itemsListView);

		// Comes after rankHeroAdapter is created, because updateRanking dereferences that adapter.
		CommFactory.loadEventRanking(this, event);

	}

	/**
	 * Hands the list to setData through the activity's runOnUiThread, so callers on a background
	 * thread can use it.
	 */
	public void updateRanking(final List<RankHero> data) {
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				rankHeroAdapter.setData(data);
			}
		});
	}

	/**
	 * Turns the indicators and content children declared in the layout into TabHost tabs. The i-th
	 * TextView of the tab widget is paired with the i-th child of the content frame, so both must
	 * be in the same order. Every indicator must be a TextView whose tag is a String, which
	 * becomes the tab tag.
	 */
	protected void initTabs() {
		this.tabHost = findViewById(R.id.itemsTabHost);

		this.tabHost.setup();

		TabWidget tabWidget = this.tabHost.getTabWidget();

		FrameLayout tabContent = this.tabHost.getTabContentView();

		// The indicator views are kept before removeAllViews clears the widget, because their
		// text, tag and background are still needed.
		TextView[] originalTextViews = new TextView[tabWidget.getTabCount()];

		for (int i = 0; i < tabWidget.getTabCount(); i++) {
			originalTextViews[i] = (TextView) tabWidget.getChildTabViewAt(i);
		}
		tabWidget.removeAllViews();

		// Every content child starts hidden so none shows until its tab is selected.
		for (int i = 0; i < tabContent.getChildCount(); i++) {
			tabContent.getChildAt(i).setVisibility(View.GONE);
		}

		for (int i = 0; i < originalTextViews.length; i++) {
			final TextView tabWidgetTextView = originalTextViews[i];
			final View tabContentView = tabContent.getChildAt(i);

			TabHost.TabSpec spec = this.tabHost
					.newTabSpec((String) tabWidgetTextView.getTag());
			spec.setContent(new TabHost.TabContentFactory() {
				public View createTabContent(String tag) {
					return tabContentView;
				}
			});
			// An indicator with no background becomes a text-only tab; otherwise its background
			// drawable is used as the tab icon.
			if (tabWidgetTextView.getBackground() == null) {
				spec.setIndicator(tabWidgetTextView.getText());
			} else {
				spec.setIndicator(tabWidgetTextView.getText(),
						tabWidgetTextView.getBackground());
			}
			this.tabHost.addTab(spec);
		}

		// Runs after addTab, so it styles the tab views that TabHost created rather than the
		// removed originals.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_bg);
		}
	}

}
