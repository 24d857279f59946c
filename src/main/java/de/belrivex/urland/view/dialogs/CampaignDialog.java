/*
 * Runs a three-page flow that sends a hero and troops on a campaign: a description page, a hero
 * picker and a troop picker, shown in a pager that moves only through this dialog's own buttons
 * and hero choice. Choosing a hero fixes the hero id and the troop limit. `selectedTroops` is
 * shared with the troop list adapter, which calls `updateTexts` to refresh the limit and carry
 * texts. `commitPage2` checks moves, that some troops are chosen and that the limit holds, then
 * sends the start request. Its callback records the hero on the campaign, shows the campaign and
 * closes the dialog.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Campaign;
import de.belrivex.urland.pojo.Hero;
import de.belrivex.urland.pojo.Troop;
import de.belrivex.urland.util.ValueFormatter;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.listdata.HeroListAdapter;
import de.belrivex.urland.view.listdata.ScreenSlidePagerAdapter;
import de.belrivex.urland.view.listdata.TroopListAdapter;
import de.belrivex.urland.view.util.CustomToast;
import de.belrivex.urland.view.util.CustomViewPager;

import java.util.HashMap;
import java.util.Map;

public class CampaignDialog extends CustomDialogClass {
	private final Runnable onFinish;
	private View				mAScene;
	private View				mBScene;
	private View				mCScene;
	private CustomViewPager						mPager;
	private ScreenSlidePagerAdapter	mPagerAdapter;
	private final Campaign				campaign;
	private ListView						heroList;
	private HeroListAdapter				heroAdapter;
	private ListView					t2list;
	private TextView					marchtime;
	private TroopListAdapter			t2adapter;
	/**
	 * Id of the chosen hero, sent with the start request; set only by `selectHero`.
	 */
	private long						hero;
	/**
	 * Upper bound on the total troop count, set in `selectHero`; it stays 0 until a hero is
	 * accepted.
	 */
	protected long maxTroops=0;
	/**
	 * Troop id to chosen count, filled through the troop list adapter; entries with a count of 0
	 * or less are skipped when summing.
	 */
	protected HashMap<Integer, Integer> selectedTroops = new HashMap<>();
	private TextView	transportVolume;
	private Hero		selectedHero;

	public CampaignDialog(Activity activity, final Campaign campaign, Runnable onFinish) {
		super(activity, R.layout.dialog_troopaction);
		this.campaign = campaign;
		this.onFinish = onFinish;
		this.useBackground = false;
		this.fullScreen = false;
	}

	public static void showDialog(Activity activity, final Campaign campaign, Runnable onFinish) {
		CampaignDialog a = new CampaignDialog(activity, campaign, onFinish);
		a.setCancelable(true);
		a.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAScene = inflater.inflate(R.layout.fragment_campaininfo, this.mPager);
		mBScene = inflater.inflate(R.layout.fragment_choosehero, this.mPager);
		mCScene = inflater.inflate(R.layout.fragment_choosetroops, this.mPager);
		ImageView iv = (ImageView) mAScene.findViewById(R.id.detailimg);
		iv.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(campaign.getImg())));
		TextView tv = (TextView) mAScene.findViewById(R.id.detailName);
		tv.setText(campaign.getDescription());
		Button abtn = (Button) mAScene.findViewById(R.id.no_button);
		abtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves from the description page to the hero picker.
				mPager.setCurrentItem(1);
			}
		});

		heroList = (ListView) mBScene.findViewById(R.id.trooplist);
		heroAdapter = new HeroListAdapter(getContext(), AndroidLauncher.getInstance().getCurrentCity().getAvailableHeroes());
		heroList.setAdapter(heroAdapter);
		heroList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				Hero hero = heroAdapter.getItem(position);
				selectHero(hero);
			}
		});
		// With no available heroes, the list shows the `noAvailableHeroes` view instead.
		heroList.setEmptyView(mBScene.findViewById(R.id.noAvailableHeroes));
		Button abtn2 = (Button) mBScene.findViewById(R.id.no_button);
		abtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CampaignDialog.this.onBackPressed();
			}
		});

		t2list = (ListView) mCScene.findViewById(R.id.trooplist);
		marchtime = (TextView) mCScene.findViewById(R.id.marchtime);
		transportVolume = (TextView) mCScene.findViewById(R.id.transportVolume);
		// Gets the same `selectedTroops` map that `updateTexts` and `commitPage2` read, plus a
		// callback so count changes refresh the texts.
		t2adapter = new TroopListAdapter(getContext(), AndroidLauncher.getInstance().getCurrentCity().getTroopList(),
				selectedTroops, new Runnable() {

					@Override
					public void run() {
						updateTexts();
					}
				});
		t2list.setAdapter(t2adapter);
		// Fills the texts once before any hero is chosen, so the limit reads 0 at that point.
		updateTexts();
		Button abtn3 = (Button) mCScene.findViewById(R.id.no_button);
		abtn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CampaignDialog.this.onBackPressed();
			}
		});
		Button abtn4 = (Button) mCScene.findViewById(R.id.yes_button);
		abtn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitPage2();
			}
		});

		// The pager is looked up only after all three pages are built, then gets them in order 0,
		// 1, 2.
		mPager = (CustomViewPager) findViewById(R.id.pager);
		// Swiping is off, so the pages change only through the buttons, `selectHero` and back.
		mPager.setPagingEnabled(false);
		mPagerAdapter = new ScreenSlidePagerAdapter();
		mPagerAdapter.setViews(new View[] { mAScene, mBScene, mCScene });
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(0);
		

	}
	
	@Override
	public void onBackPressed() {
		// Back steps one page toward the start and only closes the dialog on the first page.
		if (mPager.getCurrentItem()>0){
			mPager.setCurrentItem(mPager.getCurrentItem()-1);
		}
		else
		super.onBackPressed();
	}

	public void selectHero(final Hero chosen) {
		// A hero below the campaign's minimum level gets a notice and the dialog stays on the hero
		// page.
		if (chosen.getLevel()<this.campaign.getMinLevel()){
			InfoDialog.show(getContext(), R.string.heroTooLow);
		}
		else{
		this.hero = chosen.getId();
		this.selectedHero=chosen;
		mPager.setCurrentItem(2);
		// Limit is level × 1000, raised by the gear troop percentage: level 3 with a bonus of 20
		// gives 3000 × 120 / 100 = 3600.
		maxTroops = chosen.getLevel()*1000;
		if (chosen.getWearStats()!=null){
			maxTroops = (int)(maxTroops*(chosen.getWearStats().getTroops()+100.0f)/100.0f);
		}
		updateTexts();
		}
	}

	public void updateTexts() {
		try {
			// Carry volume is the sum of carry × count over positive entries: 50 troops carrying
			// 10 each plus 20 carrying 5 give 600.
			Integer amount = 0;
			Float maxSpeed=100.0f;
			for (Map.Entry<Integer, Integer> e : this.selectedTroops.entrySet()) {
				if (e.getValue() > 0) {
					Troop t = AndroidLauncher.getInstance().getWorld().findTroop(new Long(e.getKey()));
					if (t.getSpeed()<maxSpeed)
						maxSpeed=(float)t.getSpeed();
					amount += t.getCarry() * e.getValue();
				}
			}
			// The `marchtime` view shows the troop limit, not a march time.
			marchtime.setText(getContext().getString(R.string.maxTroops, maxTroops));
			transportVolume.setText(getContext().getString(R.string.transportVolume, ValueFormatter.formatAmount(amount)));
		} catch (Exception ex) {

		}
	}

	public void commitPage2() {
		// With no moves left, the stamina dialog opens instead of any check or request.
		if (AndroidLauncher.getInstance().getMoves()<1){
			StaminaDialog.showDialog(c);
		}
		else{
		// `test` ends true only if some entry has a positive count; `currTroops` sums those
		// counts, so {1: 0, 2: 500} passes with 500.
		boolean test = !selectedTroops.isEmpty();
		long currTroops = 0;
		if (test) {
			test = false;
			for (Map.Entry<Integer, Integer> e : this.selectedTroops.entrySet()) {
				if (e.getValue() > 0) {
					test = true;
					currTroops += e.getValue();
				}
			}
		}
		if (!test)
			CustomToast.showToast(c, c.getString(R.string.troopsRequired));
		else if (currTroops>maxTroops){
			CustomToast.showToast(c, c.getString(R.string.tooManyTroops));
		}
		else {
			// Sends the city, server, campaign, hero id and the full troop map; every later step
			// waits for the callback.
			CommFactory.startCampaign(this.c, AndroidLauncher.getInstance().getCurrentCity().getId(), AndroidLauncher.getInstance().getServerId(), campaign, hero,
					selectedTroops, new Runnable() {

						@Override
						public void run() {
							CityViewActivity.getInstance().immediatePing();
							// The hero id and name are copied onto the campaign before it is
							// shown, so the shown campaign names its hero.
							campaign.setHero(CampaignDialog.this.hero);
							campaign.setHeroName(selectedHero.getName());
							CityViewActivity.getInstance().showCampaign(campaign);
							CampaignDialog.this.dismiss();
							c.finish();
						}
					});
		}
		}
	}

}
