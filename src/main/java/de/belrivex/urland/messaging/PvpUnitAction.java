/*
 * Message of type "ua" that describes what a unit is doing: its x and y position, an action name,
 * start and end times, dx and dy values and a target id. getJsonObject builds the JSON and toJson
 * turns it into a string.
 */
package de.belrivex.urland.messaging;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PvpUnitAction extends PvpBaseMessage {

    /**
     * "idle" holds only for objects built with the no-argument constructor, because the JSON
     * constructor always overwrites it.
     */
    public String action = "idle";
    public long id;
    public float x;
    public float y;
    public long actionStart;
    public long actionEnd;
    public float dx;
    public float dy;
    public long target;

    public PvpUnitAction() {
    }

    PvpUnitAction(JSONObject jo) {
        try {
            // Reading stops at the first missing required key. For example, a missing "ae" leaves
            // actionEnd, dx, dy and target at 0 while the earlier fields keep their values.
            this.id = jo.getLong("id");
            this.x = (float) jo.getDouble("x");
            this.y = (float) jo.getDouble("y");
            // optString returns an empty string when "ac" is missing, and that replaces the "idle"
            // default.
            this.action = jo.optString("ac");
            this.actionStart = jo.getLong("as");
            this.actionEnd = jo.getLong("ae");
            this.dx = (float) jo.getDouble("dx");
            this.dy = (float) jo.getDouble("dy");
            this.target = jo.getLong("tg");
        } catch (JSONException ex) {
            Logger.getLogger(PvpUnitAction.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    JSONObject getJsonObject() {
        JSONObject j = new JSONObject();
        try {
            j.put("t", "ua");
            j.put("id", this.id);
            j.put("x", this.x);
            j.put("y", this.y);
            j.put("dx", this.dx);
            j.put("dy", this.dy);
            // A null action is dropped from the output by put rather than written.
            j.put("ac", this.action);
            j.put("as", this.actionStart);
            j.put("ae", this.actionEnd);
            j.put("tg", this.target);

        } catch (JSONException ex) {
            Logger.getLogger(PvpUnitAction.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Returned even after a put failure, so the caller may receive a partly filled object.
        return j;
    }

    @Override
    public String toJson() {
        
        return this.getJsonObject().toString();
    }
}
