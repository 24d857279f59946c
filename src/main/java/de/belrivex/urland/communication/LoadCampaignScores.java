/*
 * Fetches the score list of one campaign from campaign.php with action scores and turns each entry
 * into a RankHero carrying score, player and race. It shows the list in a CampaignScoreDialog on
 * the UI thread of the BattleActivity context. Missing data or any parse failure falls through to
 * the inherited error handler.
 */
package de.belrivex.urland.communication;

import android.app.Activity;

import de.belrivex.urland.pojo.RankHero;
import de.belrivex.urland.view.BattleActivity;
import de.belrivex.urland.view.dialogs.CampaignScoreDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadCampaignScores extends SecureBaseCommunication {
    
    /**
     * No finish callback is passed, and the id string is sent unchanged as the campaign parameter.
     */
    public static LoadCampaignScores createRequest( 
            final BattleActivity activity, final Long serverId, final String id) {
        LoadCampaignScores r = new LoadCampaignScores(activity,createParams("server",
                serverId.toString(),
                "campaign", id, 
                "action", "scores"),
                null);
        return r;
    }
    
    public LoadCampaignScores(Activity activity, Map<String, String> params, Runnable onFinish ) {
        super("campaign.php", params, onFinish);
        if(activity != null) setBlocking(activity);
    }


    protected void success() {
        try {
            JSONObject j = new JSONObject(result);
            if(j.has("data")) {
                JSONArray data = j.getJSONArray("data");
                final List<RankHero> list = new ArrayList<>();
                for(int i=0;i<data.length();i++) {
                    JSONObject o = data.getJSONObject(i);
                    RankHero cs = new RankHero();
                    cs.setValue(o.getLong("score"));
                    cs.setPlayer(o.getString("player"));
                    cs.setRace(o.getInt("r"));
                    // Campaign scores carry no hero name, so the name is set to null explicitly.
                    cs.setName(null);
                    list.add(cs);
                }
                ((BattleActivity)getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CampaignScoreDialog.show((BattleActivity)getContext(), list);
					}
                });
                // This return keeps a successful load from reaching the error() call below.
                return;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        error();
    }
    


}
