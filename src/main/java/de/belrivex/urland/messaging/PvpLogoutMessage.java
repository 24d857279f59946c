/*
 * Message of type "lo" that carries only the session key and the server id.
 */
package de.belrivex.urland.messaging;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PvpLogoutMessage extends PvpBaseMessage {

    public PvpLogoutMessage() {

    }

    /**
     * Reads only sk and sv through the base constructor; missing keys become an empty string and
     * 0.
     */
    public PvpLogoutMessage(JSONObject j) throws JSONException {
        super(j);
    }

    @Override
    public String toJson() {
        String s;
        try {
            JSONObject j = new JSONObject();
            // A null session key or server is dropped from the output by put rather than written
            // as null.
            j.put("sk", this.sessionkey);
            j.put("sv", this.server);
            j.put("t", "lo");
            s = j.toString();
        } catch (JSONException ex) {
            Logger.getLogger(PvpLoginMessage.class.getName()).log(Level.SEVERE, null, ex);
            s = "";
        }
        return s;
    }

}
