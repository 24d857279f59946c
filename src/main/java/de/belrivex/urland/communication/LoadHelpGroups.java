/*
 * Loads the help groups for one language from help.php. It passes them as HelpGroup objects to the
 * HelpActivity that is the request's context.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import de.belrivex.urland.pojo.HelpGroup;
import de.belrivex.urland.view.HelpActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadHelpGroups extends SecureBaseCommunication {


    /**
     * Only the lang parameter is sent, with no server id and no finish callback.
     */
    public static LoadHelpGroups createRequest(final HelpActivity activity, String language) {
        LoadHelpGroups r = new LoadHelpGroups(activity, createParams("lang", language));
        return r;
    }

    public LoadHelpGroups(HelpActivity activity, Map<String, String> params) {
        super("help.php", params, null);
        setBlocking(activity);
    }


    protected void success() {
        try {
            // optJSONArray returns null when data is absent or is not an array, and in that case
            // nothing is updated.
            JSONArray arr = new JSONObject(result).optJSONArray("data");
            if(arr != null) {
                List<HelpGroup> list = new LinkedList<HelpGroup>();
                for(int i = 0;i<arr.length();i++) {
                    HelpGroup hg = new HelpGroup();
                    JSONObject jo =  arr.getJSONObject(i);
                    hg.setId(jo.getString("id"));
                    hg.setName(jo.getString("name"));
                    list.add(hg);
                }
                ((HelpActivity)getContext()).updateGroups(list);
            }
        } catch(Throwable e) {
            Log.e("Urland",  e.getMessage(), e);
        }
    }

}
