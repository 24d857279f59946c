/*
 * Requests the details of one event from eventDetails.php and passes the whole parsed response to
 * an EventDialogCallback when its status is OK.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import de.belrivex.urland.pojo.Event;

import java.util.Map;

import org.json.JSONObject;

public class LoadEventDetails extends SecureBaseCommunication {
    
    /**
     * This callback receives the full response object, not only its data part.
     */
    private final EventDialogCallback dialog;

    
    public static LoadEventDetails createRequest( 
            final EventDialogCallback eventDialog,  final Event event, final Long serverId) {
        LoadEventDetails r = new LoadEventDetails(createParams("server",
                serverId.toString(),
                "event", event.getId().toString()),
               eventDialog);
        return r;
    }
    
    /**
     * No finish runnable is used, so the callback is the only consumer of the result.
     */
    public LoadEventDetails(Map<String, String> params, EventDialogCallback eventDialog) {
        super("eventDetails.php", params, null);
        dialog = eventDialog;
    }


    protected void success() {
        if(!("").equals(result)) {
            try {
                JSONObject j = new JSONObject(result);
                // This endpoint signals success with OK, while rewards.php uses success. Any other
                // status is ignored silently.
                if(j.optString("status", "").equals("OK")) {
                    dialog.updateDialog(j);
                }
            } catch(Exception e) {
                Log.e("Urland", e.getMessage() + " on " + params.get("server"), e);
            }
        }
    }
    


}
