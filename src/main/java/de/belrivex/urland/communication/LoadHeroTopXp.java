/*
 * Fetches the XP hero ranking of one server from herotopxp.php and builds a RankHero for each
 * heroes entry. It passes the list to the RankingActivity given at creation. The value used for
 * ranking is the hero's level rather than a kill count.
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.pojo.RankHero;
import de.belrivex.urland.view.RankingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadHeroTopXp extends SecureBaseCommunication {
    
    private final RankingActivity activity;
    
    /**
     * serverId is converted with toString, so it must not be null.
     */
    public static LoadHeroTopXp createRequest( 
            final RankingActivity rankingActivity, 
            final Long serverId) {
        LoadHeroTopXp r = new LoadHeroTopXp(createParams("server",
                serverId.toString()),rankingActivity,null);
        return r;
    }
    
    public LoadHeroTopXp(Map<String, String> params, RankingActivity rankingActivity, Runnable onFinish ) {
        super("herotopxp.php", params, onFinish);
        activity = rankingActivity;
    }


    protected void success() {
        try {
            JSONObject o = new JSONObject(result);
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
                    // xp is read and stored as an int, while the ranking value below uses the
                    // level instead.
                    h.setXp(j.getInt("xp"));
                    h.setPlayer(j.getString("player"));
                    h.setRace(j.getInt("race"));
                    h.setId(j.getLong("id"));
                    h.setPveKills(j.optLong("ck", 0));
                    h.setPvpKills(j.optLong("tk", 0));
                    // The level is widened to long for the value field, so level 37 gives a value
                    // of 37. Kill counts are still filled from ck and tk, with 0 as the default.
                    h.setValue((long) h.getLevel());
                    list.add(h);
                }
                activity.updateData(list);
            }
        }catch(Exception e) {
            // Errors are only printed, and updateData is not called.
            e.printStackTrace();
        }
    }
    


}
