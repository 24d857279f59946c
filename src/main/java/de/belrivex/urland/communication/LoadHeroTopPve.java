/*
 * Fetches the PvE hero ranking of one server from herotoppve.php and builds a RankHero for each
 * entry of the heroes array. It passes the list to the RankingActivity given at creation. Each
 * hero's value is its PvE kill count, set alongside the other fields.
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.pojo.RankHero;
import de.belrivex.urland.view.RankingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadHeroTopPve extends SecureBaseCommunication {
    
    /**
     * This activity receives the finished list, and updateData is called directly from success.
     */
    private final RankingActivity activity;
    
    public static LoadHeroTopPve createRequest( 
            final RankingActivity rankingActivity, 
            final Long serverId) {
        LoadHeroTopPve r = new LoadHeroTopPve(createParams("server",
                serverId.toString()),rankingActivity,null);
        return r;
    }
    
    public LoadHeroTopPve(Map<String, String> params, RankingActivity rankingActivity, Runnable onFinish ) {
        super("herotoppve.php", params, onFinish);
        activity = rankingActivity;
    }


    protected void success() {
        try {
            JSONObject o = new JSONObject(result);
            // A response without heroes does nothing at all, and no error handler runs.
            if(o.has("heroes")) {
                JSONArray data = o.getJSONArray("heroes");
                List<RankHero> list = new ArrayList<RankHero>();
                for(int i=0;i<data.length();i++) {
                    JSONObject j = data.getJSONObject(i);
                    RankHero h = new RankHero();
                    h.setName(j.getString("n"));
                    h.setCity(j.getLong("c"));
                    h.setPortrait(j.getInt("p"));
                    h.setLevel(j.getInt("lvl"));
                    h.setXp(j.getInt("xp"));
                    h.setPlayer(j.getString("player"));
                    h.setRace(j.getInt("race"));
                    h.setId(j.getLong("id"));
                    // Kill counts default to 0 when absent. Every other key is required, and a
                    // missing one aborts the whole list.
                    h.setPveKills(j.optLong("ck", 0));
                    h.setPvpKills(j.optLong("tk", 0));
                    // The ranking value comes from ck. For example, an entry without ck gets 0
                    // kills and a value of 0.
                    h.setValue(h.getPveKills());
                    list.add(h);
                }
                activity.updateData(list);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    


}
