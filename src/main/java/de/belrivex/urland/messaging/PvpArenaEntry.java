/*
 * Holds one arena pairing of two players, their two servers and a start time. It converts to and
 * from the JSON object used inside arena schedule messages.
 */
package de.belrivex.urland.messaging;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PvpArenaEntry {

    public Long server1;
    public Long server2;
    public Long p1;
    public Long p2;
    public Long start;

    /**
     * Keys are read in the order p1, p2, s1, s2, d, and a missing key stops reading there. For
     * example, a missing "s2" leaves server2 and start null while p1, p2 and server1 keep their
     * values.
     */
    PvpArenaEntry(JSONObject jo) {
        try {
            p1 = jo.getLong("p1");
            p2 = jo.getLong("p2");
            server1 = jo.getLong("s1");
            server2 = jo.getLong("s2");
            start = jo.getLong("d");
        } catch (JSONException ex) {
            Logger.getLogger(PvpArenaEntry.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public PvpArenaEntry() {
    }

    JSONObject getJsonObject() {
        JSONObject o;
        try {
            o = new JSONObject();
            // These fields are boxed Longs, so org.json's put(String, Object) is used. A null
            // value removes the key instead of writing null, so an empty entry serializes as {}.
            o.put("p1", p1);
            o.put("p2", p2);
            o.put("s1", server1);
            o.put("s2", server2);
            o.put("d", start);
        } catch (JSONException ex) {
            Logger.getLogger(PvpArenaEntry.class.getName()).log(Level.SEVERE, null, ex);
            o = null;
        }
        return o;
    }

}
