/*
 * Fetches the event list of one server from events.php and passes the raw data array to the
 * AndroidLauncher singleton.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadEvents extends SecureBaseCommunication {
    
    
    
    public static LoadEvents createRequest( 
            final Runnable onFinish, final Integer serverId) {
        LoadEvents r = new LoadEvents(createParams("server",
                serverId.toString()),
             onFinish);
        return r;
    }
    
    public LoadEvents(Map<String, String> params, Runnable onFinish) {
        super("events.php", params, onFinish);
    }


    protected void success() {
        if(!("").equals(result)) {
            try {
                JSONObject j = new JSONObject(result);
                // Unlike the alliance loader, a response without data leaves doFinish untouched
                // and simply stores nothing.
                if(j.has("data")) {
                    JSONArray data = j.getJSONArray("data");
                    AndroidLauncher.getInstance().setEvents(data);
                }
            } catch(Exception e) {
                // Parse failures are logged with the server parameter and are otherwise ignored.
                Log.e("Urland", e.getMessage() + " on " + params.get("server"), e);
            }
        }
    }
    


}
