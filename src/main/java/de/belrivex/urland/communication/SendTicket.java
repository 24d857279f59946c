package de.belrivex.urland.communication;

import android.app.Activity;

import de.belrivex.urland.android.AndroidLauncher;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a ticket to the support system.
 * @see SecureBaseCommunication
 */
public class SendTicket extends SecureBaseCommunication {

    /**
     * Creates a new request to send a ticket.
     *
     * @param activity The calling activity
     * @param serverId the current server id.
     * @param subject  The id of an existing ticket; if {@code null} or not positive, a new ticket with the title is posted
     * @param title    The title of a new ticket
     * @param message  The text of the ticket
     * @param onFinish the callback to handle a successful operation.
     * @return SecureBaseCommunication
     */
    public static SendTicket createRequest(Activity activity, Long serverId, Long subject, String title, String message, Runnable onFinish) {
        final JSONObject json = new JSONObject();
        try {
            if(subject != null && subject > 0){
                json.put("ticket", subject);
            }else{
                json.put("title", title);
            }
            json.put("body", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Map<String, String> params = createParams(
                "server", Long.toString(AndroidLauncher.getInstance().getServerId()),
                "action", "post",
                "json", json.toString());

        return new SendTicket(activity, params, onFinish);
    }

    /**
     * Creates a new request to send a ticket.
     * @param params the params.
     * @param activity The calling activity
     * @param onFinish the callback to handle a successful operation.
     */
    public SendTicket(Activity activity, final Map<String, String> params, Runnable onFinish) {
        super("tickets.php", params, onFinish);
        setBlocking(activity);
    }

    /**
     * Success handle.
     */
    @Override
    protected void success() {
        JSONObject json = null;
        try {
            json = new JSONObject(result);
            if (!json.optString("status", "").equals("success"))
                error();
        } catch (Exception e) {
            e.printStackTrace();
            doFinish = false;
            error();
        }
    }
}
