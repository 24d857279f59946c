/*
 * Loads the event rewards for one server from rewards.php and passes the parsed response to an
 * EventDialogCallback when its status is success.
 */
package de.belrivex.urland.communication;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class LoadEventRewards extends SecureBaseCommunication {
    
    private final EventDialogCallback dialog;
    

    public static LoadEventRewards createRequest( 
            final EventDialogCallback eventDialog, final Context context, final Long serverId) {
        LoadEventRewards r = new LoadEventRewards(createParams("server",
                serverId.toString()),
                context, eventDialog);
        return r;
    }
    
    /**
     * The context is made blocking without a null check, and no finish runnable is used.
     */
    public LoadEventRewards(Map<String, String> params, Context context,  EventDialogCallback eventDialog) {
        super("rewards.php", params, null);
        dialog = eventDialog;
        setBlocking(context);
    }


    protected void success() {
        if(!("").equals(result)) {
            try {
                JSONObject j = new JSONObject(result);
                // Other statuses and empty results leave the dialog untouched, and exceptions are
                // logged with the server id.
                if(j.optString("status", "").equals("success")) {
                    dialog.updateDialog(j);
                }
            } catch(Exception e) {
                Log.e("Urland", e.getMessage() + " on " + params.get("server"), e);
            }
        }
    }
    


}
