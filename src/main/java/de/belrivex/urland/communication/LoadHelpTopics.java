/*
 * Loads the help topics of one group from help.php. It passes them, with their answers, as
 * HelpTopic objects to the HelpActivity that is the request's context.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import de.belrivex.urland.pojo.HelpTopic;
import de.belrivex.urland.view.HelpActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadHelpTopics extends SecureBaseCommunication {


    /**
     * The parent value is sent as the group parameter, which asks the same endpoint for topics
     * rather than groups.
     */
    public static LoadHelpTopics createRequest(final HelpActivity activity, String parent) {
        LoadHelpTopics r = new  LoadHelpTopics(activity, createParams("group", parent));
        return r;
    }

    public LoadHelpTopics(HelpActivity activity, Map<String, String> params) {
        super("help.php", params, null);
        setBlocking(activity);
    }


    protected void success() {
        try {
            JSONArray arr = new JSONObject(result).optJSONArray("data");
            if(arr != null) {
                List<HelpTopic> list = new LinkedList<HelpTopic>();
                for(int i = 0;i<arr.length();i++) {
                    HelpTopic hg = new HelpTopic();
                    JSONObject jo =  arr.getJSONObject(i);
                    hg.setId(jo.getString("id"));
                    hg.setName(jo.getString("name"));
                    // answer is required, so an entry without it throws and discards the whole
                    // list.
                    hg.setAnswer(jo.getString("answer"));
                    list.add(hg);
                }
                ((HelpActivity)getContext()).updateTopics(list);
            }
        } catch(Throwable e) {
            Log.e("Urland",  e.getMessage(), e);
        }
    }

}
