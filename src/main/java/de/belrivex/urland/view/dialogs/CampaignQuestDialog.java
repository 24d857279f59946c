/*
 * Shows one campaign quest before it is played: own and enemy troops, a required item, item and
 * resource rewards, and buttons for an automatic or a manual run. `onCreate` first finds the troop
 * action in any player city whose `getDx` matches the running campaign's id, then fills each block
 * from the quest. Two flags decide the buttons: a missing required item blocks both runs, and any
 * required item rules out a manual run. `submit` spends a move. A manual run checks the `rts.dat`
 * pack and then opens the PvE screen. An automatic run sends the quest request. With no moves
 * left, it shows the stamina dialog, which reopens this dialog.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Action;
import de.belrivex.urland.pojo.ActionTroop;
import de.belrivex.urland.pojo.CampaignMapQuest;
import de.belrivex.urland.pojo.City;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.pojo.ItemContent;
import de.belrivex.urland.pojo.TroopAmount;
import de.belrivex.urland.util.FileLogic;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.listdata.BoxContentAdapter;
import de.belrivex.urland.view.listdata.CostAdapter;
import de.belrivex.urland.view.listdata.CostHolder;
import de.belrivex.urland.view.listdata.TroopAmountAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CampaignQuestDialog extends CustomDialogClass {

	private final CampaignMapQuest campaign;
	/**
	 * Troop action running the current campaign; stays null if no city has a matching "campaign"
	 * action, and is passed as is to both quest requests.
	 */
	private ActionTroop actionTroop;
	private CheckBox manualFight;

	public static void show(CityViewActivity cityViewActivity, CampaignMapQuest quest) {
		CampaignQuestDialog a = new CampaignQuestDialog(cityViewActivity, quest);
		a.setCancelable(true);
		a.show();
	}

	public CampaignQuestDialog(Activity activity, CampaignMapQuest quest) {
		super(activity, R.layout.dialog_campaignquest);
		this.campaign = quest;
		this.useBackground = false;
		this.fullScreen = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every city's actions are scanned with no break, so if several match, the last one found
		// is kept.
		for (City c : AndroidLauncher.getInstance().getPlayerData().getCities()) {
			for (Action a : c.getTroopActions()) {
				if (a.getAction().equals("campaign")) {
					if (((ActionTroop) a).getDx() == AndroidLauncher.getInstance().getGame().getCampaign().getId().intValue()) {
						actionTroop = (ActionTroop) a;
					}
				}
			}
		}
		
		ImageView iv = (ImageView) findViewById(R.id.detailimg);
		// The image is decoded only for a non-null, non-empty image name; otherwise the view keeps
		// its layout default.
		if (this.campaign.getImg()!=null && !"".equals(this.campaign.getImg()))
		iv.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(this.campaign.getImg())));
		
		TextView tv = (TextView) findViewById(R.id.detailShort);
		tv.setText(this.campaign.getDescription());
		TextView tv2 = (TextView) findViewById(R.id.detailName);
		tv2.setText(this.campaign.getName());
		// With no enemy of any type, both troop comparison blocks are hidden and no lists are
		// filled.
		if (this.campaign.getEnemyFoot()<=0 && this.campaign.getEnemyMounted()<=0 && this.campaign.getEnemyRanged()<=0) {
			findViewById(R.id.oppblock1).setVisibility(View.GONE);
			findViewById(R.id.oppblock2).setVisibility(View.GONE);
			findViewById(R.id.selfblock1).setVisibility(View.GONE);
			findViewById(R.id.selfblock2).setVisibility(View.GONE);
		}
		else{
		ListView list = (ListView) findViewById(R.id.attlist);
		List<TroopAmount> data = new LinkedList<>();
		data.addAll(CityViewActivity.getInstance().getCampaignTroops());
		TroopAmountAdapter taa = new TroopAmountAdapter(this.getContext(), data);
		list.setAdapter(taa);
		setListViewHeightBasedOnItems(list);
		list = (ListView) findViewById(R.id.deflist);
		data = new LinkedList<TroopAmount>();
		// Enemy rows use type 1 for foot, 2 for ranged and 3 for mounted, and appear only for
		// positive counts.
		if (campaign.getEnemyFoot()>0){
			TroopAmount ta=new TroopAmount(1,campaign.getEnemyFoot(),c.getString(R.string.troopTypeFoot));
			data.add(ta);
		}
		if (campaign.getEnemyRanged()>0){
			TroopAmount ta=new TroopAmount(2,campaign.getEnemyRanged(),c.getString(R.string.troopTypeRanged));
			data.add(ta);
		}
		if (campaign.getEnemyMounted()>0){
			TroopAmount ta=new TroopAmount(3,campaign.getEnemyMounted(),c.getString(R.string.troopTypeMounted));
			data.add(ta);
		}
		taa = new TroopAmountAdapter(this.getContext(), data);
		list.setAdapter(taa);
		setListViewHeightBasedOnItems(list);
		}
		boolean canTake = true;
		boolean canManual = true;

		// Any required item turns off the manual run, whether or not the player holds enough.
		if (this.campaign.getRequiredAmount()>0){
			canManual = false;
			ImageView iv2 = (ImageView) findViewById(R.id.reqimg);
			Item requiredItem = AndroidLauncher.getInstance().loadItem(this.campaign.getRequiredItem());
			if(requiredItem.getImg()!=null && !"".equals(requiredItem.getImg()))
				iv2.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(requiredItem.getImg())));
			TextView tv3 = (TextView) findViewById(R.id.reqname);
			tv3.setText(requiredItem.getName());
			TextView tv4 = (TextView) findViewById(R.id.reqamount);
			Long inventoryAmount = AndroidLauncher.getInstance().getInventoryAmount(this.campaign.getRequiredItem());
			// Shows held/required: 2 held of 5 needed reads "2/5" and makes `canTake` false, while
			// 5 or more keeps it true.
			tv4.setText(getContext().getString(R.string.requiredAmount)+ " " + inventoryAmount.toString() + "/" + this.campaign.getRequiredAmount());
			if (inventoryAmount>= this.campaign.getRequiredAmount() )
			{
				canTake = true;
			}
			else {
				canTake = false;
			}
		}
		else
			findViewById(R.id.reqItem).setVisibility(View.GONE);
		if (this.campaign.getItemReward() > 0) {
			Item item = AndroidLauncher.getInstance().loadItem(this.campaign.getItemReward());
			if (item != null) {
				GridView gridview = (GridView) this.findViewById(R.id.gridview);
				List<InventoryItem> list = new LinkedList<>();
				// A reward with no content is shown as one unit of the item itself; otherwise each
				// content entry is shown with its own amount and item.
				if (item.getContent() == null || item.getContent().isEmpty()) {
					Log.i("Urland", "Item.getContent()=" + item.getContent());
					list.add(new InventoryItem(1L, item));
				} else {
					for (ItemContent ic : item.getContent()) {
						list.add(new InventoryItem(ic.getAmount(), AndroidLauncher.getInstance().loadItem(ic.getWhat())));
					}

				}
				BoxContentAdapter bca = new BoxContentAdapter(getContext(), list);
				gridview.setAdapter(bca);
				findViewById(R.id.itemReward).setVisibility(View.VISIBLE);
				this.setGridViewHeightBasedOnItems(gridview);
			}
		}
		else findViewById(R.id.itemReward).setVisibility(View.GONE);
		
		ListView list = (ListView) findViewById(R.id.lootlist);
		List<CostHolder> l = new ArrayList<>();
		// Only positive rewards get a row; XP and the two runes use icon id 0, and each row passes
		// the same value twice.
		if (this.campaign.getXpReward() > 0) {
			l.add(new CostHolder(0, c.getString(R.string.xp), this.campaign.getXpReward(), this.campaign.getXpReward()));
		}

		if (this.campaign.getResourceReward().getFlesh() > 0) {
			l.add(new CostHolder(R.drawable.res_flesh, c.getString(R.string.flesh), this.campaign.getResourceReward().getFlesh(), this.campaign.getResourceReward().getFlesh()));
		}
		if (this.campaign.getResourceReward().getGold() > 0) {
			l.add(new CostHolder(R.drawable.res_gold, c.getString(R.string.gold), this.campaign.getResourceReward().getGold(), this.campaign.getResourceReward().getGold()));
		}
		if (this.campaign.getResourceReward().getOre() > 0) {
			l.add(new CostHolder(R.drawable.res_ore, c.getString(R.string.ore), this.campaign.getResourceReward().getOre(), this.campaign.getResourceReward().getOre()));
		}
		if (this.campaign.getResourceReward().getPlant() > 0) {
			l.add(new CostHolder(R.drawable.res_plant, c.getString(R.string.plants), this.campaign.getResourceReward().getPlant(), this.campaign.getResourceReward().getPlant()));
		}
		if (this.campaign.getResourceReward().getStone() > 0) {
			l.add(new CostHolder(R.drawable.res_stone, c.getString(R.string.stone), this.campaign.getResourceReward().getStone(), this.campaign.getResourceReward().getStone()));
		}
		if (this.campaign.getResourceReward().getWood() > 0) {
			l.add(new CostHolder(R.drawable.res_wood, c.getString(R.string.wood), this.campaign.getResourceReward().getWood(), this.campaign.getResourceReward().getWood()));
		}
		if (this.campaign.getResourceReward().getWater() > 0) {
			l.add(new CostHolder(R.drawable.res_water, c.getString(R.string.water), this.campaign.getResourceReward().getWater(), this.campaign.getResourceReward().getWater()));
		}
		if (this.campaign.getResourceReward().getRune1() > 0) {
			l.add(new CostHolder(0, c.getString(R.string.rune1), this.campaign.getResourceReward().getRune1(), this.campaign.getResourceReward().getRune1()));
		}
		if (this.campaign.getResourceReward().getRune2() > 0) {
			l.add(new CostHolder(0, c.getString(R.string.rune2), this.campaign.getResourceReward().getRune2(), this.campaign.getResourceReward().getRune2()));
		}
		CostAdapter ca = new CostAdapter(this.getContext(), R.layout.report_resources, l);
		list.setAdapter(ca);
		ca.notifyDataSetChanged();
		this.setListViewHeightBasedOnItems(list);

		Button btn = (Button) findViewById(R.id.no_button);
		// The `no_button` starts the automatic run when the quest can be taken, but is hidden if
		// the quest disallows auto.
		if (canTake){
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submit(false);
				}
			});
			if (!this.campaign.isCanAuto()){
				btn.setVisibility(View.GONE);
			}
		}
		else {
			// This label is later replaced by the OK text, since `canTake` false also reaches the
			// else branch below.
			btn.setText(R.string.back);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CampaignQuestDialog.this.dismiss();
				}
			});
		}
		btn = (Button) findViewById(R.id.yes_button);
		// A manual run needs both enough of any required item and no required item at all, so it
		// is offered only for quests with no requirement.
		if (canTake && canManual){
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submit(true);
				}
			});
		}
		else {
			// Without a manual run, only the `no_button` is left, labelled OK.
			btn.setVisibility(View.GONE);
			btn = (Button) findViewById(R.id.no_button);
			btn.setText(getContext().getString(R.string.ok));
		}
	}

	public void submit(boolean manual) {
		// With no moves, this dialog closes and the stamina dialog opens; its callback reopens a
		// new dialog for the same quest on the UI thread.
		if (AndroidLauncher.getInstance().getMoves()<1){
			CityViewActivity.getInstance().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					CampaignQuestDialog.this.dismiss();
					StaminaDialog.showDialog(CityViewActivity.getInstance(), new Runnable(){
						@Override
						public void run() {
							CityViewActivity.getInstance().runOnUiThread(new Runnable(){
								@Override
								public void run() {
									CampaignQuestDialog.show(CityViewActivity.getInstance(), campaign);
								}});
						}

					});
				}});
		}
		else {
		// The dialog is dismissed before either request, so later failures are not shown here.
		this.dismiss();
		if (manual){
			// The local file size stands in as the pack version, and 0 is sent when the file is
			// absent.
			File rts = Gdx.files.external(FileLogic.getFilename("rts.dat")).file();
			long version = 0;
			if (rts.exists()) {
				version = rts.length();
			}
			CommFactory.validatePack(CityViewActivity.getInstance(), "rts.dat", version, new Runnable() {
				@Override
				public void run() {
					CityViewActivity.getInstance().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// After the pack check, the move is spent locally at once, the manual
							// request is sent with no callback, and the PvE screen is started
							// before it is set up with the quest and troop action.
							AndroidLauncher.getInstance().getGame().startPveScreen();
							AndroidLauncher.getInstance().setMoves(AndroidLauncher.getInstance().getMoves()-1);
							CommFactory.playManualCampaignQuest(CityViewActivity.getInstance(), AndroidLauncher.getInstance().getServerId(),
									actionTroop, campaign, AndroidLauncher.getInstance().getGame().getCampaign(), null);
							AndroidLauncher.getInstance().getGame().getPveScreen().init(campaign, actionTroop);
						}
					});
				}
			});
		}
		else {
			// For the automatic run, the move is spent only when the request's callback runs; an
			// exception while sending is logged as a warning and nothing else happens.
			try{
			CommFactory.playCampaignQuest(c, AndroidLauncher.getInstance().getServerId(),
					actionTroop, campaign, AndroidLauncher.getInstance().getGame().getCampaign(), new Runnable(){
						@Override
						public void run() {
							AndroidLauncher.getInstance().setMoves(AndroidLauncher.getInstance().getMoves()-1);
						}
				
					});
			}
			catch(Exception e){
				Log.w("Urland", e.getMessage(), e);
			}
		}
		}
	}

}
