/*
 * Fetches the alliance list for one server from alliances.php and passes the raw data array to the
 * AndroidLauncher singleton without converting it. If the response has no data key, the inherited
 * doFinish flag is cleared. An empty result is ignored.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadAlliances extends SecureBaseCommunication {
    
    /**
     * serverId is converted with toString, so it must not be null.
     */
    public static LoadAlliances createRequest( 
            final Runnable onFinish, final Integer serverId) {
        LoadAlliances r = new LoadAlliances(createParams("server",
                serverId.toString()),
             onFinish);
        return r;
    }
    
    public LoadAlliances(Map<String, String> params, Runnable onFinish) {
        super("alliances.php", params, onFinish);
    }


    protected void success() {
        if(!("").equals(result)) {
            try {
                JSONObject j = new JSONObject(result);
                if(j.has("data")) {
                    JSONArray data = j.getJSONArray("data");
                    AndroidLauncher.getInstance().setAlliances(data);
                } else {
                    doFinish = false;
                }
            } catch(Exception e) {
                // A malformed response is only logged together with the server parameter, and
                // nothing is stored on the launcher.
                Log.e("Urland", e.getMessage() + " on " + params.get("server"), e);
            }
        }
    }
    
}
