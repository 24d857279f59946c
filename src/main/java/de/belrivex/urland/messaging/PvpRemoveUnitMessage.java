/*
 * Message of type "ur" that names a single unit id, parsed from and written to JSON.
 */
package de.belrivex.urland.messaging;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PvpRemoveUnitMessage extends PvpBaseMessage {

    /**
     * A primitive long, so a missing "id" leaves 0 rather than null and the output always contains
     * "id".
     */
    public long id;

    /**
     * Does not read sk or sv. The class has no no-argument constructor, so code that builds one
     * directly must supply an id.
     */
    PvpRemoveUnitMessage(JSONObject jo) {
        try {
            this.id = jo.getLong("id");
        } catch (JSONException ex) {
            Logger.getLogger(PvpRemoveUnitMessage.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public PvpRemoveUnitMessage(long id) {
        this.id = id;
    }

    @Override
    public String toJson() {
        String s;
        try {
            JSONObject j = new JSONObject();
            j.put("t", "ur");
            j.put("id", this.id);
            s = j.toString();
        } catch (JSONException ex) {
            Logger.getLogger(PvpRemoveUnitMessage.class.getName()).log(Level.SEVERE, null, ex);
            s = "";
        }
        return s;
    }

}
