/*
 * Message of type "lg" that a client sends with its session key, server, hero, city, alliance, up
 * to five troop id and amount pairs, and a client version. Parsing requires hero, city, alliance
 * and the first troop amount and throws if any is missing, so MessageFactory.parse returns null
 * for such input. The other troop fields and the version default to 0. toJson writes every field
 * back under the same keys.
 */
package de.belrivex.urland.messaging;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PvpLoginMessage extends PvpBaseMessage {
	
    /**
     * Defaults to 0 both for directly built objects and when "cv" is absent from parsed input.
     */
    protected int clientVersion = 0;
    
    protected Long hero;
    protected Long city;
    protected Long alliance;
    /**
     * Five slots of troop id and amount. An unused slot parses as id 0 and amount 0 because
     * optLong and optInt supply those defaults.
     */
    protected int troopAmount1;
    protected Long troopId1;
    protected int troopAmount2;
    protected Long troopId2;
    protected int troopAmount3;
    protected Long troopId3;
    protected int troopAmount4;
    protected Long troopId4;
    protected int troopAmount5;
    protected Long troopId5;

    public PvpLoginMessage() {

    }

    PvpLoginMessage(JSONObject j) throws JSONException {
        // Reads sk and sv through the base constructor before the login fields.
        super(j);
        this.hero = j.getLong("h");
        this.city = j.getLong("c");
        this.alliance = j.getLong("al");
        // The first amount uses getInt and is therefore required, while its id "t1" is optional:
        // input with "a1" but no "t1" gives troopId1 0.
        troopAmount1 = j.getInt("a1");
        troopId1 = j.optLong("t1");
        troopAmount2 = j.optInt("a2");
        troopId2 = j.optLong("t2");
        troopAmount3 = j.optInt("a3");
        troopId3 = j.optLong("t3");
        troopAmount4 = j.optInt("a4");
        troopId4 = j.optLong("t4");
        troopAmount5 = j.optInt("a5");
        troopId5 = j.optLong("t5");
        this.clientVersion = j.optInt("cv", 0);
    }

    @Override
    public String toJson() {
        String s;
        try {
            JSONObject j = new JSONObject();
            // put(String, Object) drops boxed fields that are null, such as a missing session key
            // or an unset hero. For example, a message built with the no-argument constructor and
            // no hero serializes without "h". Parsing that text back throws, so the round trip
            // yields null.
            j.put("sk", this.sessionkey);
            j.put("sv", this.server);
            j.put("t", "lg");
            j.put("al", this.alliance);
            j.put("h", this.hero);
            j.put("c", this.city);
            j.put("t1", this.troopId1);
            // Amounts are primitive ints and are written even when unset, so an unused slot
            // appears as 0.
            j.put("a1", this.troopAmount1);
            j.put("t2", this.troopId2);
            j.put("a2", this.troopAmount2);
            j.put("t3", this.troopId3);
            j.put("a3", this.troopAmount3);
            j.put("t4", this.troopId4);
            j.put("a4", this.troopAmount4);
            j.put("t5", this.troopId5);
            j.put("a5", this.troopAmount5);
            j.put("cv", this.clientVersion);

            s = j.toString();
        } catch (JSONException ex) {
            Logger.getLogger(PvpLoginMessage.class.getName()).log(Level.SEVERE, null, ex);
            // On failure the caller receives an empty string rather than null.
            s = "";
        }
        return s;
    }

    /**
     * The accessors below read and write the fields directly with no validation, so ids can be set
     * to null and amounts to negative values.
     */
    public int getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(int clientVersion) {
		this.clientVersion = clientVersion;
	}

    public Long getAlliance() {
        return alliance;
    }

    public void setAlliance(Long alliance) {
        this.alliance = alliance;
    }

    public Long getHero() {
        return hero;
    }

    public void setHero(Long hero) {
        this.hero = hero;
    }

    public Long getCity() {
        return city;
    }

    public void setCity(Long city) {
        this.city = city;
    }

    public Long getTroopId1() {
        return troopId1;
    }

    public void setTroopId1(Long troopId1) {
        this.troopId1 = troopId1;
    }

    public int getTroopAmount1() {
        return troopAmount1;
    }

    public void setTroopAmount1(int troopAmount1) {
        this.troopAmount1 = troopAmount1;
    }

    public Long getTroopId2() {
        return troopId2;
    }

    public void setTroopId2(Long troopId2) {
        this.troopId2 = troopId2;
    }

    public int getTroopAmount2() {
        return troopAmount2;
    }

    public void setTroopAmount2(int troopAmount2) {
        this.troopAmount2 = troopAmount2;
    }

    public Long getTroopId3() {
        return troopId3;
    }

    public void setTroopId3(Long troopId3) {
        this.troopId3 = troopId3;
    }

    public int getTroopAmount3() {
        return troopAmount3;
    }

    public void setTroopAmount3(int troopAmount3) {
        this.troopAmount3 = troopAmount3;
    }

    public Long getTroopId4() {
        return troopId4;
    }

    public void setTroopId4(Long troopId4) {
        this.troopId4 = troopId4;
    }

    public int getTroopAmount4() {
        return troopAmount4;
    }

    public void setTroopAmount4(int troopAmount4) {
        this.troopAmount4 = troopAmount4;
    }

    public Long getTroopId5() {
        return troopId5;
    }

    public void setTroopId5(Long troopId5) {
        this.troopId5 = troopId5;
    }

    public int getTroopAmount5() {
        return troopAmount5;
    }

    public void setTroopAmount5(int troopAmount5) {
        this.troopAmount5 = troopAmount5;
    }

}
