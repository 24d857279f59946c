/*
 * Runs a three-page wizard for creating a market offer. Page 0 picks a resource and amount to give
 * from the current city's holdings, page 1 picks a resource and amount to ask for, and page 2
 * shows a summary. Each pick goes through performTrade, which fills the shared MarketOffer and
 * moves the pager forward, and before page 2 it refreshes the summary with updateConfirmation.
 * Swiping is disabled, so pages change only through performTrade, onBackPressed and the initial
 * setCurrentItem(0). onConfirmPressed hands the finished offer to CommFactory.createMarketOffer
 * and closes the dialog.
 */
package de.belrivex.urland.view.dialogs;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.MarketOffer;
import de.belrivex.urland.view.BuildActivity;
import de.belrivex.urland.view.listdata.CostHolder;
import de.belrivex.urland.view.listdata.ResourceTradeAdapter;
import de.belrivex.urland.view.listdata.ScreenSlidePagerAdapter;
import de.belrivex.urland.view.util.CustomViewPager;

import java.util.LinkedList;
import java.util.List;

public class CreateOfferDialog extends CustomDialogClass {

	/**
	 * Kept only so onConfirmPressed can pass the calling activity to
	 * CommFactory.createMarketOffer.
	 */
	private final BuildActivity buildActivity;
	/**
	 * The pager widget, which shows the wizard steps; swiping between them is
	 * disabled.
	 */
	private CustomViewPager mPager;

	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	private ScreenSlidePagerAdapter mPagerAdapter;

	/**
	 * Creates a cancelable dialog and shows it; Android calls onCreate on the first show, and that
	 * is where the pages and the offer are built.
	 */
	public static void showDialog(BuildActivity activity) {
		final CreateOfferDialog result = new CreateOfferDialog(activity);
		result.setCancelable(true);
		result.show();
	}

	/**
	 * Only stores settings and the activity here; no views exist until onCreate runs.
	 */
	public CreateOfferDialog(BuildActivity activity) {
		super(activity, R.layout.dialog_createoffer);
		useBackground = false;
		fullScreen = false;
		setCancelable(true);
		buildActivity = activity;
	}

	/**
	 * Called when the dialog is first created.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);

		// A new offer is made on every creation, so values from an earlier dialog never carry
		// over; performTrade then fills the give side and the want side one after the other.
		offer = new MarketOffer();

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Pages A and B inflate the same layout, so the tags are what tell the give page, the want
		// page and the confirm page apart.
		mAScene = inflater.inflate(R.layout.fragment_traderesources1, mPager);
		mAScene.setTag("chooser");
		mBScene = inflater.inflate(R.layout.fragment_traderesources1, mPager);
		mBScene.setTag("wanter");
		mCScene = inflater.inflate(R.layout.fragment_confirmoffer, mPager);
		mCScene.setTag("confirmer");

		// Look up the ViewPager and give it a PagerAdapter.
		mPager = (CustomViewPager) findViewById(R.id.pager);
		// With paging off, the user cannot reach the confirm page without going through both pick
		// pages.
		mPager.setPagingEnabled(false);
		mPagerAdapter = new ScreenSlidePagerAdapter();
		// The order of this array fixes the page indices 0, 1 and 2 that performTrade and
		// onBackPressed compare against.
		mPagerAdapter.setViews(new View[] { mAScene, mBScene, mCScene });
		mPager.setAdapter(mPagerAdapter);

		TextView tv = (TextView) mAScene.findViewById(R.id.detailName);
		tv.setText(getContext().getString(R.string.createOffer));
		TextView tv1 = (TextView) mAScene.findViewById(R.id.detailShort);
		tv1.setText(getContext().getString(R.string.createOfferInfo));
		ImageView img = (ImageView) mAScene.findViewById(R.id.detailimg);
		img.setVisibility(View.GONE);
		ListView reslist = (ListView) mAScene.findViewById(R.id.reslist);

		// Each give row is capped by what the city holds now of that resource. The row's drawable
		// id is the only thing performTrade uses to tell which resource was picked, so the row
		// order itself does not matter.
		LinkedList<CostHolder> list = new LinkedList<CostHolder>();
		list.add(new CostHolder(R.drawable.res_flesh, c
				.getString(R.string.flesh), 0L, AndroidLauncher.getInstance()
				.getCurrentCity().getResources().getFlesh()));
		list.add(new CostHolder(R.drawable.res_gold, c
				.getString(R.string.gold), 0L, AndroidLauncher.getInstance()
				.getCurrentCity().getResources().getGold()));
		list.add(new CostHolder(R.drawable.res_ore, c.getString(R.string.ore),
				0L, AndroidLauncher.getInstance().getCurrentCity()
						.getResources().getOre()));
		list.add(new CostHolder(R.drawable.res_plant, c
				.getString(R.string.plants), 0L, AndroidLauncher.getInstance()
				.getCurrentCity().getResources().getPlant()));
		list.add(new CostHolder(R.drawable.res_stone, c
				.getString(R.string.stone), 0L, AndroidLauncher.getInstance()
				.getCurrentCity().getResources().getStone()));
		list.add(new CostHolder(R.drawable.res_wood, c.getString(R.string.wood),
				0L, AndroidLauncher.getInstance().getCurrentCity()
						.getResources().getWood()));
		list.add(new CostHolder(R.drawable.res_water, c
				.getString(R.string.water), 0L, AndroidLauncher.getInstance()
				.getCurrentCity().getResources().getWater()));
		giveAdapter = new ResourceTradeAdapter(this, list);
		giveAdapter.setAmountText(R.string.youhave);
		reslist.setAdapter(giveAdapter);

		TextView tv2 = (TextView) mBScene.findViewById(R.id.detailName);
		tv2.setText(getContext().getString(R.string.createOffer));
		TextView tv3 = (TextView) mBScene.findViewById(R.id.detailShort);
		tv3.setText(getContext().getString(R.string.createWantInfo));
		TextView tv4 = (TextView) mBScene.findViewById(R.id.reward);
		tv4.setText(getContext().getString(R.string.chooseWantResources));
		ListView reslist1 = (ListView) mBScene.findViewById(R.id.reslist);

		// Want rows pass the city's max storage as the fourth argument for every resource, instead
		// of current holdings as on the give page.
		LinkedList<CostHolder> list1 = new LinkedList<CostHolder>();
		list1.add(new CostHolder(R.drawable.res_flesh, c
				.getString(R.string.flesh), 0L, AndroidLauncher.getInstance()
				.getCurrentCity().getMaxStorage()));
		list1.add(new CostHolder(R.drawable.res_gold, c
				.getString(R.string.gold), 0L, AndroidLauncher.getInstance()
				.getCurrentCity().getMaxStorage()));
		list1.add(new CostHolder(R.drawable.res_ore, c.getString(R.string.ore),
				0L, AndroidLauncher.getInstance().getCurrentCity()
						.getMaxStorage()));
		list1.add(new CostHolder(R.drawable.res_plant, c
				.getString(R.string.plants), 0L, AndroidLauncher.getInstance()
				.getCurrentCity().getMaxStorage()));
		list1.add(new CostHolder(R.drawable.res_stone, c
				.getString(R.string.stone), 0L, AndroidLauncher.getInstance()
				.getCurrentCity().getMaxStorage()));
		list1.add(new CostHolder(R.drawable.res_wood, c.getString(R.string.wood),
				0L, AndroidLauncher.getInstance().getCurrentCity()
						.getMaxStorage()));
		list1.add(new CostHolder(R.drawable.res_water, c
				.getString(R.string.water), 0L, AndroidLauncher.getInstance()
				.getCurrentCity().getMaxStorage()));
		wantAdapter = new ResourceTradeAdapter(this, list1);
		reslist1.setAdapter(wantAdapter);
		wantAdapter.setAmountText(R.string.maxStorage);

		// All three "no" buttons call onBackPressed, so they go back one page; the dialog only
		// closes from page 0.
		Button anbtn = (Button) mAScene.findViewById(R.id.no_button);
		anbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreateOfferDialog.this.onBackPressed();
			}
		});

		anbtn = (Button) mBScene.findViewById(R.id.no_button);
		anbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreateOfferDialog.this.onBackPressed();
			}
		});
		anbtn = (Button) mCScene.findViewById(R.id.no_button);
		anbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreateOfferDialog.this.onBackPressed();
			}
		});

		anbtn = (Button) mCScene.findViewById(R.id.yes_button);
		anbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreateOfferDialog.this.onConfirmPressed();
			}
		});

		// Always starts on the give page.
		mPager.setCurrentItem(0);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		// Example: on page 2, back goes to page 1; on page 0 the call falls through to the base
		// class.
		if (mPager.getCurrentItem() > 0) {
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
		} else {
			super.onBackPressed();
		}
	}

	protected MarketOffer offer;
	private ResourceTradeAdapter giveAdapter;
	private ResourceTradeAdapter wantAdapter;
	private View mCScene;
	private View mBScene;
	private View mAScene;

	/**
	 * Receives the amount text and the chosen row. The current page decides whether the give side
	 * or the want side of the offer is filled. Example: on page 0 with text "250" and the gold
	 * row, this sets offerAmount to 250 and offerResource to "gold", then moves to page 1.
	 */
	public void performTrade(String text, CostHolder item) {
		if (mPager.getCurrentItem() == 0) {
			// Long.parseLong throws NumberFormatException for text that is not a whole number; the
			// throw happens before anything is set, so the offer and the page stay as they were.
			offer.setOfferAmount(Long.parseLong(text));
			// A row whose drawable matches none of the seven resources sets the amount but leaves
			// the resource as it was.
			if (item.getBitmap() == R.drawable.res_flesh) {
				offer.setOfferResource("flesh");
			} else if (item.getBitmap() == R.drawable.res_wood) {
				offer.setOfferResource("wood");
			} else if (item.getBitmap() == R.drawable.res_water) {
				offer.setOfferResource("water");
			} else if (item.getBitmap() == R.drawable.res_stone) {
				offer.setOfferResource("stone");
			} else if (item.getBitmap() == R.drawable.res_gold) {
				offer.setOfferResource("gold");
			} else if (item.getBitmap() == R.drawable.res_ore) {
				offer.setOfferResource("ore");
			} else if (item.getBitmap() == R.drawable.res_plant) {
				offer.setOfferResource("plant");
			}
			mPager.setCurrentItem(1);
		} else {
			offer.setWantAmount(Long.parseLong(text));
			if (item.getBitmap() == R.drawable.res_flesh) {
				offer.setWantResource("flesh");
			} else if (item.getBitmap() == R.drawable.res_wood) {
				offer.setWantResource("wood");
			} else if (item.getBitmap() == R.drawable.res_water) {
				offer.setWantResource("water");
			} else if (item.getBitmap() == R.drawable.res_stone) {
				offer.setWantResource("stone");
			} else if (item.getBitmap() == R.drawable.res_gold) {
				offer.setWantResource("gold");
			} else if (item.getBitmap() == R.drawable.res_ore) {
				offer.setWantResource("ore");
			} else if (item.getBitmap() == R.drawable.res_plant) {
				offer.setWantResource("plant");
			}
			// The confirm page is inflated only once, so its views must be refreshed each time
			// before it is shown.
			updateConfirmation();
			mPager.setCurrentItem(2);
		}
	}

	/**
	 * Fills the confirm page from the offer. For each side, an attached item wins: its image is
	 * decoded from AndroidLauncher.getImage and its name is shown. Otherwise the resource string
	 * is mapped back to its drawable and label.
	 */
	public void updateConfirmation() {
		TextView tv = (TextView) mCScene.findViewById(R.id.tdetailName);
		ImageView iv = (ImageView) mCScene.findViewById(R.id.tdetailimg);
		TextView tv2 = (TextView) mCScene.findViewById(R.id.detailName2);
		ImageView iv2 = (ImageView) mCScene.findViewById(R.id.detailimg2);

		// An item image is only set when getImg() is non-null; otherwise the ImageView keeps
		// whatever it showed before.
		if (offer.getOfferItem() != null) {
			if (offer.getOfferItem() != null) {
				if (offer.getOfferItem().getImg() != null) {
					iv.setImageBitmap(BitmapFactory
							.decodeStream(AndroidLauncher.getInstance()
									.getImage(offer.getOfferItem().getImg())));
				}
			}
			tv.setText(offer.getOfferItem().getName());
		} else {
			if (offer.getOfferResource().equals("flesh")) {
				iv.setImageResource(R.drawable.res_flesh);
				tv.setText(c.getString(R.string.flesh));
			} else if (offer.getOfferResource().equals("water")) {
				iv.setImageResource(R.drawable.res_water);
				tv.setText(c.getString(R.string.water));
			} else if (offer.getOfferResource().equals("wood")) {
				iv.setImageResource(R.drawable.res_wood);
				tv.setText(c.getString(R.string.wood));
			} else if (offer.getOfferResource().equals("plant")) {
				iv.setImageResource(R.drawable.res_plant);
				tv.setText(c.getString(R.string.plants));
			} else if (offer.getOfferResource().equals("ore")) {
				iv.setImageResource(R.drawable.res_ore);
				tv.setText(c.getString(R.string.ore));
			} else if (offer.getOfferResource().equals("stone")) {
				iv.setImageResource(R.drawable.res_stone);
				tv.setText(c.getString(R.string.stone));
			} else if (offer.getOfferResource().equals("gold")) {
				iv.setImageResource(R.drawable.res_gold);
				tv.setText(c.getString(R.string.gold));
			}
		}
		if (offer.getWantItem() != null) {
			if (offer.getWantItem() != null) {
				if (offer.getWantItem().getImg() != null) {
					iv2.setImageBitmap(BitmapFactory
							.decodeStream(AndroidLauncher.getInstance()
									.getImage(offer.getWantItem().getImg())));
				}
			}
			// Only the want side puts the amount in front of the item name, for example "5x "
			// followed by the name; both amounts also appear in the short text lines below.
			tv2.setText(offer.getWantAmount() + "x "
					+ offer.getWantItem().getName());
		} else {
			if (offer.getWantResource().equals("flesh")) {
				iv2.setImageResource(R.drawable.res_flesh);
				tv2.setText(c.getString(R.string.flesh));
			} else if (offer.getWantResource().equals("water")) {
				iv2.setImageResource(R.drawable.res_water);
				tv2.setText(c.getString(R.string.water));
			} else if (offer.getWantResource().equals("wood")) {
				iv2.setImageResource(R.drawable.res_wood);
				tv2.setText(c.getString(R.string.wood));
			} else if (offer.getWantResource().equals("plant")) {
				iv2.setImageResource(R.drawable.res_plant);
				tv2.setText(c.getString(R.string.plants));
			} else if (offer.getWantResource().equals("ore")) {
				iv2.setImageResource(R.drawable.res_ore);
				tv2.setText(c.getString(R.string.ore));
			} else if (offer.getWantResource().equals("stone")) {
				iv2.setImageResource(R.drawable.res_stone);
				tv2.setText(c.getString(R.string.stone));
			} else if (offer.getWantResource().equals("gold")) {
				iv2.setImageResource(R.drawable.res_gold);
				tv2.setText(c.getString(R.string.gold));
			}
		}
		TextView tv1 = (TextView) mCScene.findViewById(R.id.tdetailShort);
		// The two amounts are passed as format arguments to the offeredAmount and wantedAmount
		// strings.
		tv1.setText(c.getString(R.string.offeredAmount, offer.getOfferAmount()));
		tv = (TextView) mCScene.findViewById(R.id.detailShort2);
		tv.setText(c.getString(R.string.wantedAmount, offer.getWantAmount()));

	}

	/**
	 * Dismisses right after handing the offer to CommFactory; nothing here waits for the call's
	 * outcome.
	 */
	public void onConfirmPressed() {
		CommFactory.createMarketOffer(buildActivity, offer);
		dismiss();
	}

}
