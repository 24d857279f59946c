/*
 * Requests buff data for the current server from buffs.php and stores the returned data array on
 * the AndroidLauncher singleton.
 */
package de.belrivex.urland.communication;

import android.app.Activity;

import de.belrivex.urland.android.AndroidLauncher;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadBuffs extends SecureBaseCommunication {
    

    
    /**
     * The server id is read from the AndroidLauncher singleton when the request is created rather
     * than passed in.
     */
    public static LoadBuffs createRequest(final Activity activity,  
             final Runnable onFinish) {
        LoadBuffs r = new LoadBuffs(activity, createParams("server",
                Long.toString(AndroidLauncher.getInstance().getServerId())),
             onFinish);
        return r;
    }

    public LoadBuffs(Activity activity, Map<String, String> params, Runnable onFinish) {
        super("buffs.php", params, onFinish);
        // A null activity skips setBlocking, so the request can still be built without one.
        if(activity != null) {
            setBlocking(activity);
        }
    }


    protected void success() {
        try {
            JSONObject j = new JSONObject(result);
            if(j.has("data")) {
                JSONArray data = j.getJSONArray("data");
                AndroidLauncher.getInstance().storeBuffs(data);
            }
        }catch(Exception e) {
            // Failures are only printed. No error callback runs, and stored buffs stay unchanged.
            e.printStackTrace();
        }

    }
    

}
