/*
 * Shows a full-screen, non-cancelable report after a campaign quest is fought. It shows the
 * outcome, the quest name and image, troop lists for both sides, any item rewards, and a loot list
 * of score, XP and resources. The static show method creates the dialog and sets the campaign,
 * quest and troop fields before calling show(), and onCreate reads them. The close button finishes
 * the flow. After a win it records quest progress, submits scores, then moves to the next map,
 * ends the campaign or refreshes quests. After a loss it navigates back.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.ActionTroop;
import de.belrivex.urland.pojo.Campaign;
import de.belrivex.urland.pojo.CampaignMap;
import de.belrivex.urland.pojo.CampaignMapQuest;
import de.belrivex.urland.pojo.CampaignReport;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.pojo.PlayerCampaign;
import de.belrivex.urland.pojo.TroopAmount;
import de.belrivex.urland.pojo.TroopHolder;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.listdata.BoxContentAdapter;
import de.belrivex.urland.view.listdata.CostAdapter;
import de.belrivex.urland.view.listdata.CostHolder;
import de.belrivex.urland.view.listdata.TroopAmountAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CampaignQuestReportDialog extends CustomDialogClass {

	private final CampaignReport report;
	/**
	 * These three fields are set only by the static show method, and onCreate and the close
	 * handler read them without null checks, so they must be assigned before show() is called.
	 */
	private ActionTroop actionTroop;
	private CampaignMapQuest campaign;
	private Campaign cmp;

	public CampaignQuestReportDialog(Activity context, CampaignReport report) {
		super(context, R.layout.dialog_campaignquestreport);

		this.report = report;

		useBackground = false;
		fullScreen = true;
	}

	public static void show(CityViewActivity activity, CampaignReport report, Campaign cmp, CampaignMapQuest campaign,
			ActionTroop actionTroop) {
		final CampaignQuestReportDialog result = new CampaignQuestReportDialog(activity, report);
		// With cancel disabled, the back key and outside taps cannot close the dialog, so the
		// close button's handler runs before the dialog goes away.
		result.setCancelable(false);
		result.cmp = cmp;
		result.campaign = campaign;
		result.actionTroop = actionTroop;
		result.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView detailImage = (ImageView) findViewById(R.id.detailimg);
		// The image is decoded only when the quest names a non-empty image. Otherwise the layout's
		// default stays in place.
		if (campaign.getImg() != null && !"".equals(campaign.getImg()))
			detailImage.setImageBitmap(
					BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(campaign.getImg())));

		TextView shortText = (TextView) findViewById(R.id.detailShort);
		shortText.setText(report.isWon() ? getContext().getString(R.string.youWon) : getContext().getString(R.string.youLost));

		TextView nameText = (TextView) findViewById(R.id.detailName);
		nameText.setText(campaign.getName());

		// When all three enemy troop counts are zero or less there was no fight, so both sides'
		// troop blocks are hidden and no troop lists are built.
		if(campaign.getEnemyFoot() <= 0 && campaign.getEnemyMounted() <= 0 && campaign.getEnemyRanged() <= 0) {
			//No defence, no battle
			findViewById(R.id.oppblock1).setVisibility(View.GONE);
			findViewById(R.id.oppblock2).setVisibility(View.GONE);
			findViewById(R.id.selfblock1).setVisibility(View.GONE);
			findViewById(R.id.selfblock2).setVisibility(View.GONE);
		}
		else {
			// The attlist view is filled from the report's defenders and the deflist view from its
			// attackers. Each TroopHolder is copied into a TroopAmount with type, amount, name and
			// survived count.
			ListView attList = (ListView) findViewById(R.id.attlist);
			List<TroopAmount> data = new LinkedList<TroopAmount>();
			for (TroopHolder th : report.getDefenderss()) {
				data.add(new TroopAmount(th.getType(), th.getAmount(), th.getName(), th.getSurvived()));
			}
			TroopAmountAdapter attAdapter = new TroopAmountAdapter(getContext(), data, true);
			attList.setAdapter(attAdapter);

			setListViewHeightBasedOnItems(attList);

			ListView defList = (ListView) findViewById(R.id.deflist);
			List<TroopAmount> defData = new LinkedList<TroopAmount>();
			for (TroopHolder th : report.getAttackers()) {
				defData.add(new TroopAmount(th.getType(), th.getAmount(), th.getName(), th.getSurvived()));
			}
			TroopAmountAdapter defAdapter = new TroopAmountAdapter(getContext(), defData, true);
			defList.setAdapter(defAdapter);

			setListViewHeightBasedOnItems(defList);
		}
		
		// Each reward entry's key is loaded as an item and its value becomes the first
		// InventoryItem argument. For example, entry 42→3 gives new InventoryItem(3,
		// loadItem(42)). With no rewards the whole item block is hidden.
		if (!report.getReward().isEmpty()) {
			List<InventoryItem> rewardList = new LinkedList<InventoryItem>();
			for (Map.Entry<Long, Integer> e : report.getReward().entrySet()) {
				rewardList.add(new InventoryItem(e.getValue(), AndroidLauncher.getInstance().loadItem(e.getKey())));
			}

			GridView gridview = (GridView) findViewById(R.id.gridview);
			gridview.setAdapter(new BoxContentAdapter(getContext(), rewardList));
		}
		else {
			findViewById(R.id.itemReward).setVisibility(View.GONE);
		}

		ListView lootList = (ListView) findViewById(R.id.lootlist);
		List<CostHolder> costs = new ArrayList<CostHolder>();

		// A row is added only for a value above zero, so absent rewards leave no row. Score, XP
		// and the two runes use icon 0, and each row passes the same value twice. Only the score
		// comes from the report; XP and resources come from the quest definition.
		if (report.getPoints() > 0)
			costs.add(new CostHolder(0, c.getString(R.string.score), report.getPoints(), report.getPoints()));
		if (campaign.getXpReward() > 0)
			costs.add(new CostHolder(0, c.getString(R.string.xp), campaign.getXpReward(), campaign.getXpReward()));
		if(campaign.getResourceReward().getFlesh() > 0)
			costs.add(new CostHolder(R.drawable.res_flesh, c.getString(R.string.flesh), campaign.getResourceReward().getFlesh(), campaign.getResourceReward().getFlesh()));
		if(campaign.getResourceReward().getGold() > 0)
			costs.add(new CostHolder(R.drawable.res_gold, c.getString(R.string.gold), campaign.getResourceReward().getGold(), campaign.getResourceReward().getGold()));
		if(campaign.getResourceReward().getOre() > 0)
			costs.add(new CostHolder(R.drawable.res_ore, c.getString(R.string.ore), campaign.getResourceReward().getOre(), campaign.getResourceReward().getOre()));
		if(campaign.getResourceReward().getPlant() > 0)
			costs.add(new CostHolder(R.drawable.res_plant, c.getString(R.string.plants), campaign.getResourceReward().getPlant(), campaign.getResourceReward().getPlant()));
		if(campaign.getResourceReward().getStone() > 0)
			costs.add(new CostHolder(R.drawable.res_stone, c.getString(R.string.stone), campaign.getResourceReward().getStone(), campaign.getResourceReward().getStone()));
		if(campaign.getResourceReward().getWood() > 0)
			costs.add(new CostHolder(R.drawable.res_wood, c.getString(R.string.wood), campaign.getResourceReward().getWood(), campaign.getResourceReward().getWood()));
		if(campaign.getResourceReward().getWater() > 0)
			costs.add(new CostHolder(R.drawable.res_water, c.getString(R.string.water), campaign.getResourceReward().getWater(), campaign.getResourceReward().getWater()));
		if(campaign.getResourceReward().getRune1() > 0)
			costs.add(new CostHolder(0, c.getString(R.string.rune1), campaign.getResourceReward().getRune1(), campaign.getResourceReward().getRune1()));
		if(campaign.getResourceReward().getRune2() > 0)
			costs.add(new CostHolder(0, c.getString(R.string.rune2), campaign.getResourceReward().getRune2(), campaign.getResourceReward().getRune2()));

		CostAdapter costAdapter = new CostAdapter(getContext(), R.layout.report_resources, costs);
		lootList.setAdapter(costAdapter);
		costAdapter.notifyDataSetChanged();
		setListViewHeightBasedOnItems(lootList);

		// After a loss the loot list is still built but then hidden together with its heading.
		if (!report.isWon()) {
			findViewById(R.id.loot).setVisibility(View.GONE);
			findViewById(R.id.lootlayout).setVisibility(View.GONE);
		}
		Button noButton = (Button) findViewById(R.id.no_button);
		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (report.isWon()) {
					// The inventory is reloaded only when the quest required or rewarded items,
					// with a null callback.
					if (campaign.getRequiredAmount() > 0 || campaign.getItemReward() > 0)
						CommFactory.loadInventory(null, AndroidLauncher.getInstance().getServerId());

					List<PlayerCampaign> lpc = AndroidLauncher.getInstance().getPlayerData()
							.getPlayerCampaigns();

					// The search for this campaign's progress entry keeps the last match when
					// several share the id.
					PlayerCampaign pc = null;
					if (lpc != null) {
						for (PlayerCampaign p : lpc) {
							if (p.getCampaignId() == cmp.getId())
								pc = p;
						}
					}
					// A missing entry is created. If the player has no list yet, a new one is
					// installed on the player data first, so the entry added below is stored
					// there.
					if (pc == null) {
						pc = new PlayerCampaign();
						pc.setCampaignId(cmp.getId());

						if (lpc == null) {
							lpc = new LinkedList<PlayerCampaign>();
							AndroidLauncher.getInstance().getPlayerData().setPlayerCampaigns(lpc);
						}

						lpc.add(pc);
					}

					pc.setHeroId(actionTroop.getHero());
					// The last quest only moves forward. Winning quest 3 again when it stands at 5
					// keeps 5.
					if (campaign.getId() > pc.getLastQuest())
						pc.setLastQuest(campaign.getId());

					// The map score goes to the current map's score list and the campaign score to
					// the campaign's list.
					CampaignMap cm = AndroidLauncher.getInstance().getGame().getCampaignScreen().getCampaignMap();
					AndroidLauncher.getInstance().submitScore(cm.getScoreList(),
							report.getCampaignMapScore());
					AndroidLauncher.getInstance().submitScore(cmp.getScoreList(),
							report.getCampaignScore());

					// The map counts as done when no quest on it names this quest as preceding1.
					// For example, if quest 8 has preceding1 = 7, winning quest 7 leaves the map
					// open.
					boolean isDone = true;
					for (CampaignMapQuest mapQuest : cm.getQuests()) {
						if (mapQuest.getPreceding1() == campaign.getId())
							isDone = false;
					}
					if(isDone) {
						boolean hasNextMap = false;
						// The loop finds the smallest map number above the current one, starting
						// from 100000. With maps 1, 2 and 3 and current map 1, nextNumber ends at
						// 2.
						int nextNumber = 100000;
						for(CampaignMap cmn : cmp.getMaps()) {
							if(cmn.getNumber() > cm.getNumber()) {
								hasNextMap = true;
								if(cmn.getNumber() < nextNumber)
									nextNumber = cmn.getNumber();
							}
						}
						if(hasNextMap) {
							InfoDialog.show(getContext(), R.string.campaignMapFinished);
							AndroidLauncher.getInstance().getGame().getCampaignScreen().gotoMap(nextNumber);
						}
						else {
							//Recall troops
							CommFactory.recall(actionTroop, null);
							InfoDialog.show(getContext(), getContext().getString(R.string.campaignFinished), new Runnable() {
								
								@Override
								public void run() {
									CityViewActivity.getInstance().onBackPressed();
									CityViewActivity.getInstance().immediatePing();
								}
							});
						}
					}
					else {
						// updateQuests touches the game screen, so it is posted to run on the
						// libGDX application thread instead of this UI callback.
						Gdx.app.postRunnable(new Runnable() {
							
							@Override
							public void run() {
								AndroidLauncher.getInstance().getGame().getCampaignScreen().updateQuests();								
							}
						});
					}
				}
				else {
					CityViewActivity.getInstance().onBackPressed();
				}
				// This runs on every path, so finishing a campaign pings here and again from the
				// message's callback.
				CityViewActivity.getInstance().immediatePing();
				dismiss();
			}
		});

	}
}
