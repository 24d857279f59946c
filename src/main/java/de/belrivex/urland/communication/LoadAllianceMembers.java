/*
 * Requests the member list of one alliance on one server from allmembers.php. It turns the
 * returned data array into AllianceMember objects, sorts them by rank and then name, and hands the
 * list to AllianceActivity through a static setter. A response without a data key clears the
 * inherited doFinish flag instead.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import de.belrivex.urland.pojo.AllianceMember;
import de.belrivex.urland.view.AllianceActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadAllianceMembers extends SecureBaseCommunication {
    

    
    /**
     * Both ids are sent as strings, and serverId is converted with toString, so it must not be
     * null.
     */
    public static LoadAllianceMembers createRequest( 
            final Runnable onFinish, final Integer serverId, final int alliance) {
        LoadAllianceMembers r = new LoadAllianceMembers(createParams("server",
                serverId.toString(),
                "alliance",
                Integer.toString(alliance)),
             onFinish);
        return r;
    }
    
    public LoadAllianceMembers(Map<String, String> params, Runnable onFinish) {
        super("allmembers.php", params, onFinish);
    }


    protected void success() {
        // An empty result is skipped entirely, so no list is set and doFinish keeps its value.
        if(!("").equals(result)) {
            try {
                JSONObject j = new JSONObject(result);
                if(j.has("data")) {
                    JSONArray data = j.getJSONArray("data");
                    List<AllianceMember> list = new ArrayList<AllianceMember>();
                    for(int i=0;i<data.length();i++) {
                        JSONObject o = data.getJSONObject(i);
                        AllianceMember m = new AllianceMember();
                        // Every entry must carry t, id, r and l. One missing key throws and aborts
                        // the loop, and setMembers is then not called.
                        m.setName(o.getString("t"));
                        m.setId(o.getLong("id"));
                        m.setRace(o.getInt("r"));
                        m.setRank(o.getInt("l"));
                        list.add(m);
                    }
                    Collections.sort(list, new Comparator<AllianceMember>() {
                        @Override
                        public int compare(final AllianceMember lhs, final AllianceMember rhs) {
                            // Lower rank sorts first, and ties fall back to case-sensitive name
                            // order. For example, ranks 2 and 1 put the rank-1 member first, and
                            // two rank-3 members Bob and Al put Al first.
                            return lhs.getRank() < rhs.getRank() ? -1
                                    : lhs.getRank() > rhs.getRank() ? 1 : lhs.getName().compareTo(rhs.getName());
                        }
                    });
                    AllianceActivity.setMembers(list);
                } else {
                    doFinish = false;
                }
            } catch(Exception e) {
                // Parse errors are only logged with the server id, and doFinish is not changed
                // here.
                Log.e("Urland", e.getMessage() + " on " + params.get("server"), e);
            }
        }
    }
    


}
