/*
 * Damage message of type "sm" that adds x and y coordinates and a source id to the id and damage
 * inherited from PvpDamageLabel. It overrides toJson to write all five values.
 */
package de.belrivex.urland.messaging;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PvpShotMessage extends PvpDamageLabel {

    public float x;
    public float y;
    public long source;

    /**
     * Implicitly runs the no-argument PvpDamageLabel constructor, then reads every field itself.
     * "id", "dmg", "x" and "y" are required, and a missing "sr" gives source 0. Coordinates arrive
     * as doubles and are narrowed to float.
     */
    PvpShotMessage(JSONObject jo) {
        try {
            this.id = jo.getLong("id");
            this.dmg = jo.getInt("dmg");
            this.x = (float) jo.getDouble("x");
            this.y = (float) jo.getDouble("y");
            this.source = jo.optLong("sr", 0);
        } catch (JSONException ex) {
            Logger.getLogger(PvpRemoveUnitMessage.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * x, y and source stay 0 until they are assigned.
     */
    public PvpShotMessage(long id, int dmg) {
    	this.id = id;
    	this.dmg = dmg;
    }
    
    @Override
    public String toJson() {
        String s;
        try {
            JSONObject j = new JSONObject();
            j.put("t", "sm");
            j.put("id", this.id);
            j.put("dmg", this.dmg);
            j.put("x", this.x);
            j.put("y", this.y);
            j.put("sr", this.source);
            s = j.toString();
        } catch (JSONException ex) {
            Logger.getLogger(PvpRemoveUnitMessage.class.getName()).log(Level.SEVERE, null, ex);
            // On failure the caller receives an empty string rather than null.
            s = "";
        }
        return s;
    }

    public long getSource() {
        return source;
    }

    public void setSource(long source) {
        this.source = source;
    }

}
