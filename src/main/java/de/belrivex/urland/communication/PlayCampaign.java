/*
 * Sends an attack for a campaign map quest and turns the battle outcome into a CampaignReport,
 * which the city view shows. The factory puts the action troop, quest and campaign ids into the
 * request and stores the same three objects on it. success needs the campaign for the high score
 * and passes all three to showCampaignReport.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.ActionTroop;
import de.belrivex.urland.pojo.Campaign;
import de.belrivex.urland.pojo.CampaignMapQuest;
import de.belrivex.urland.pojo.CampaignReport;
import de.belrivex.urland.pojo.TroopHolder;
import de.belrivex.urland.view.CityViewActivity;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayCampaign extends SecureBaseCommunication {
	private Campaign campaign;
	private ActionTroop actionTroop;
	private CampaignMapQuest quest;

	/**
	 * The quest parameter is named campaign and the campaign parameter cmp: "qid" comes from the
	 * quest and "campaign" from cmp.
	 */
	public static PlayCampaign createRequest(Activity activity, Long serverId,
			ActionTroop actionForCampaign, CampaignMapQuest campaign,
			Campaign cmp, Runnable runnable) {
		if (actionForCampaign == null) {
			Log.w("Urland", "No action found");
		} else if (campaign == null) {
			Log.w("Urland", "No quest found");
		} else if (cmp == null) {
			Log.w("Urland", "No campaign found");
		}
		PlayCampaign result = new PlayCampaign(activity, createParams("server",
				serverId.toString(), "atid",
				Long.toString(actionForCampaign.getId()), "qid",
				Long.toString(campaign.getId()), "campaign",
				Long.toString(cmp.getId()), "action", "attack"), runnable);
		result.setQuest(campaign);
		result.setActionTroop(actionForCampaign);
		result.setCampaign(cmp);
		return result;
	}

	public PlayCampaign(Activity activity, Map<String, String> params,
			Runnable onFinish) {
		super("campaign.php", params, onFinish);
		setBlocking(activity);
	}

	@Override
	protected void success() {
		Integer serverId = Integer.parseInt(getParams().get("server"));
		try {
			JSONObject j = new JSONObject(result);
			if (j.optString("status", "").equals("success")) {
				CampaignReport cr = new CampaignReport();
				// All outcome data sits under "result". won, newHigh, points, mapScore and
				// campaignScore are read with throwing getters, so a missing one is printed, and
				// no report appears.
				JSONObject j1 = j.getJSONObject("result");
				cr.setWon(j1.getBoolean("won"));
				cr.setNewHighscore(j1.getBoolean("newHigh"));
				cr.setPoints(j1.getLong("points"));
				cr.setCampaignMapScore(j1.getLong("mapScore"));
				cr.setCampaignScore(j1.getLong("campaignScore"));

				// Attackers and defenders share one entry shape: "id" (0 when absent), name "n",
				// and the integers "t", "a" and "s", passed to TroopHolder in that order. Entries
				// are added in array order.
				JSONArray arr = j1.getJSONArray("att");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject o = arr.getJSONObject(i);
					cr.getAttackers().add(
							new TroopHolder(Long.valueOf(o
									.optLong("id")), o.getString("n"), o
									.getInt("t"), o.getInt("a"), o.getInt("s")));
				}
				arr = j1.getJSONArray("def");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject o = arr.getJSONObject(i);
					cr.getDefenderss().add(
							new TroopHolder(Long.valueOf(o
									.optLong("id")), o.getString("n"), o
									.getInt("t"), o.getInt("a"), o.getInt("s")));
				}
				// Rewards are optional. Each entry puts amount "a" under its "id" in the report's
				// reward collection.
				if (j1.has("rew")) {
					arr = j1.getJSONArray("rew");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject o = arr.getJSONObject(i);
						cr.getReward().put(o.getLong("id"), o.getInt("a"));
					}
				}

				// When the reply carries "newTotal", it is stored as this campaign's high score in
				// the player data and submitted to the campaign's score list, both before the
				// report is shown.
				if (j1.has("newTotal")) {
					AndroidLauncher
							.getInstance()
							.getPlayerData()
							.setCampaignHigh(campaign.getId(),
									j1.getLong("newTotal"));
					AndroidLauncher.getInstance().submitScore(
							campaign.getScoreList(), j1.getLong("newTotal"));
				}

				CityViewActivity.getInstance().showCampaignReport(cr, campaign,
						quest, actionTroop);
			} else {
				// A non-success status shows no report and suppresses the finish callback, without
				// calling error.
				doFinish = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set by createRequest; success reads the campaign for the high score and the report.
	 */
	public void setCampaign(Campaign campaign) {
		this.campaign = campaign;
	}

	public Campaign getCampaign() {
		return campaign;
	}

	public void setActionTroop(ActionTroop actionTroop) {
		this.actionTroop = actionTroop;
	}

	public ActionTroop getActionTroop() {
		return actionTroop;
	}

	public void setQuest(CampaignMapQuest quest) {
		this.quest = quest;
	}

	public CampaignMapQuest getQuest() {
		return quest;
	}

}
