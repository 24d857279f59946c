/*
 * Turns a server JSON object into the matching Action subclass, choosing by the "action" string:
 * "build", "research" and "work" get their own classes and every other name becomes an
 * ActionTroop. Any exception while reading, such as a missing required key, is printed and turns
 * the result into null. A missing "action" key also gives null.
 */
package de.belrivex.urland.pojo;

import java.util.Date;

import org.json.JSONObject;

public class ActionFactory {

    public static Action parseAction(JSONObject json) {
        Action action=null;
        try {
            if (json.has("action")) {
                String actionName = json.getString("action");
                if ("build".equals(actionName)) {
                    action = new ActionBuild(json.getLong("id"), json.getInt("city"), createDate(json.getLong("started")), 
                            createDate(json.getLong("end")), actionName, json.getInt("pos"), json.getInt("level"), json.getInt("type"));
                } else if ("research".equals(actionName)) {
                    action = new ActionResearch(json.getLong("id"), json.getInt("city"), createDate(json.getLong("started")), createDate(json.getLong("end")), actionName, json.getInt("level"), json.getInt("type"));
                } else if ("work".equals(actionName)) {
                    action = new ActionTask(json.getLong("id"), json.getInt("city"), createDate(json.getLong("started")), createDate(json.getLong("end")), actionName,
                            json.getLong("hero"), json.getString("name"));                
                } else {
                    // Troop actions read dx and dy with optInt, so absent values become 0; hero
                    // and target city are set only when their keys exist, otherwise ActionTroop
                    // keeps 0.
                    ActionTroop troop = new ActionTroop(json.getLong("id"), json.getInt("city"), createDate(json.getLong("started")), createDate(json.getLong("end")), actionName,
                            json.optInt("dx"), json.optInt("dy"));
                    action = troop;
                    if (json.has("hero")) {
                        troop.setHero(json.getLong("hero"));
                    }
                    if (json.has("targetc")) {
                        troop.setTargetCity(json.getLong("targetc"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Discards any subclass object already built, so callers get either a complete action
            // or null.
            action = null;
        }
        return action;
    }

    /**
     * Wraps an epoch millisecond value in a new Date on each call, so start and end never share
     * one object that boost would shift twice.
     */
    private static Date createDate(long started) {
        Date d = new Date(started);
        return d;
    }

   
}
