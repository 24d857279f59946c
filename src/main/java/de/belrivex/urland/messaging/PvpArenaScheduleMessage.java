/*
 * Carries a list of arena entries plus a server time, parsed from and written to JSON with type
 * "am". Entries sit in a public mutable list, and each entry converts itself through its own
 * getJsonObject during serialization.
 */
package de.belrivex.urland.messaging;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PvpArenaScheduleMessage extends PvpBaseMessage {

    public List<PvpArenaEntry> entries = new LinkedList<>();
    public long serverTime;

    public PvpArenaScheduleMessage() {
    }

    PvpArenaScheduleMessage(JSONObject j) {
        try {
            // Field initializers run before this body, so the list is already empty here.
            entries.clear();
            serverTime = j.getLong("s");
            // If "s" parses but "u" is missing or an element is not an object, serverTime stays
            // set and only the entries read so far are kept.
            JSONArray arr = j.getJSONArray("u");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jo = arr.getJSONObject(i);
                entries.add(new PvpArenaEntry(jo));
            }
        } catch (JSONException ex) {
            Logger.getLogger(PvpArenaScheduleMessage.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public String toJson() {
        String s;
        try {
            JSONObject j = new JSONObject();
            j.put("t", "am");
            // The timestamp written is the clock at serialization, not the serverTime field.
            j.put("s", System.currentTimeMillis());
            JSONArray arr = new JSONArray();

            for (PvpArenaEntry u : entries) {
                arr.put(u.getJsonObject());
            }

            j.put("u", arr);
            s = j.toString();
        } catch (JSONException ex) {
            Logger.getLogger(PvpArenaScheduleMessage.class.getName()).log(Level.SEVERE, null, ex);
            // On failure the caller receives an empty string rather than null.
            s = "";
        }
        return s;
    }

}
