/*
 * Message of type "dl" that pairs a unit id with a damage amount; PvpShotMessage extends it with a
 * position and a source.
 */
package de.belrivex.urland.messaging;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PvpDamageLabel extends PvpBaseMessage {

    public Long id;
    public Integer dmg;

    /**
     * Does not call the JSON-reading base constructor, so sessionkey and server stay null. A
     * missing "dmg" leaves id set and dmg null.
     */
    PvpDamageLabel(JSONObject jo) {
        try {
            this.id = jo.getLong("id");
            this.dmg = jo.getInt("dmg");
        } catch (JSONException ex) {
            Logger.getLogger(PvpRemoveUnitMessage.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public PvpDamageLabel() {
    }

    public PvpDamageLabel(long id, int dmg) {
    	this.id = id;
    	this.dmg = dmg;
    }
    
    @Override
    public String toJson() {
        String s;
        try {
            JSONObject j = new JSONObject();
            j.put("t", "dl");
            // With boxed null values put removes the key, so a label from the no-argument
            // constructor serializes as {"t":"dl"}.
            j.put("id", this.id);
            j.put("dmg", this.dmg);
            s = j.toString();
        } catch (JSONException ex) {
            Logger.getLogger(PvpRemoveUnitMessage.class.getName()).log(Level.SEVERE, null, ex);
            s = "";
        }
        return s;
    }

}
