/*
 * Message of type "it" that carries a server time and a list of unit messages. Parsing builds one
 * PvpUnitMessage per element of "u". Serializing asks each unit for its JSON object and stamps the
 * current time.
 */
package de.belrivex.urland.messaging;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PvpInitMessage extends PvpBaseMessage {

    /**
     * Package-private and returned live by getUnits, so callers can add units straight to this
     * list before calling toJson.
     */
    List<PvpUnitMessage> units = new LinkedList<PvpUnitMessage>();
    long serverTime;

    public PvpInitMessage() {
    }

    PvpInitMessage(JSONObject j) {
        try {
            // The initializer already made the list empty, so clearing has no effect on a freshly
            // built object.
            this.units.clear();
            // A failure at "s" leaves serverTime at 0 and the list empty. An element that is not
            // an object stops the loop but keeps the units read before it.
            this.serverTime = j.getLong("s");
            JSONArray arr = j.getJSONArray("u");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jo = arr.getJSONObject(i);
                this.units.add(new PvpUnitMessage(jo));
            }
        } catch (JSONException ex) {
            Logger.getLogger(PvpInitMessage.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public String toJson() {
        String s;
        try {
            JSONObject j = new JSONObject();
            j.put("t", "it");
            // The timestamp written is the clock at serialization, not the serverTime field.
            j.put("s", System.currentTimeMillis());
            JSONArray arr = new JSONArray();

            for (PvpUnitMessage u : this.units) {
                arr.put(u.getJsonObject());
            }

            j.put("u", arr);
            s = j.toString();
        } catch (JSONException ex) {
            Logger.getLogger(PvpLoginMessage.class.getName()).log(Level.SEVERE, null, ex);
            // On failure the caller receives an empty string rather than null.
            s = "";
        }
        return s;
    }

    public List<PvpUnitMessage> getUnits() {
        return units;
    }

    public long getServerTime() {
        return serverTime;
    }

}
