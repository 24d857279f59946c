/*
 * Sends a manual play of one campaign quest for a troop action to campaign.php. On a success
 * status it pushes the returned strength, dexterity, recovery and life values into the city view.
 * The factory builds the parameters from the server, action troop, quest and campaign ids, and the
 * parent constructor adds the session key. The three objects are also kept on the request so a
 * caller can read them back through the getters.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.pojo.ActionTroop;
import de.belrivex.urland.pojo.Campaign;
import de.belrivex.urland.pojo.CampaignMapQuest;
import de.belrivex.urland.view.CityViewActivity;

import java.util.Map;

import org.json.JSONObject;

public class PlayManualCampaign extends SecureBaseCommunication {

	private ActionTroop actionTroop;
	private Campaign campaign;
	private CampaignMapQuest quest;

	public static PlayManualCampaign createRequest(Activity ctx,
			Long server, ActionTroop a, CampaignMapQuest c, Campaign camp,
			Runnable onFinish) {
		// The checks are chained with else-if, so only the first missing argument is logged, in
		// the order action, quest, campaign.
		if (a == null){
			Log.w("Urland", "No action found");
		}else if (c == null){
			Log.w("Urland", "No quest found");
		}else if (camp == null){
			Log.w("Urland", "No campaign found");
		}
		PlayManualCampaign play = new PlayManualCampaign(ctx, createParams("server",
				server.toString(), "atid", Long.toString(a.getId()), "qid",
				Long.toString(c.getId()), "campaign",
				Long.toString(camp.getId()), "action", "manual"), onFinish);
		play.setQuest(c);
		play.setActionTroop(a);
		play.setCampaign(camp);
		return play;
	}

	public PlayManualCampaign(Activity ctx, Map<String, String> params,
			Runnable onFinish) {
		super("campaign.php", params, onFinish);
		setBlocking(ctx);
	}

	@Override
	protected void success() {
		Integer server = Integer.parseInt(getParams().get("server"));
		try {
			JSONObject json = new JSONObject(result);
			// A missing status defaults to the empty string, so it counts as failure and clears
			// doFinish. A response that is not valid JSON, or lacks one of the four numbers, is
			// only logged.
			if (json.optString("status", "").equals("success")) {
				JSONObject j = json.getJSONObject("result");
				CityViewActivity.getInstance().setCampaignValues(j.getDouble("str"), j.getDouble("dex"), j.getDouble("rec"), j.getDouble("life"));
			} else {
				doFinish = false;
			}
		} catch (Exception e) {
			Log.w("Urland", e.getMessage(), e);
		}
	}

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
