/*
 * Turns one JSON text into a typed message object. It reads the "t" field and passes the parsed
 * object to the constructor of the matching message class. Unknown or missing types, and any
 * JSONException, yield null, so callers must check the result for null.
 */
package de.belrivex.urland.messaging;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFactory {

    public static PvpBaseMessage parse(String s) {
        try {
            JSONObject j = new JSONObject(s);
            String tp = j.optString("t");
            // optString returns an empty string when "t" is absent; that matches no branch, so the
            // method falls through to return null.
            if ("um".equals(tp)) {
                return new PvpUnitMessage(j);
            } else if ("ua".equals(tp)) {
                return new PvpUnitAction(j);
            } else if ("ur".equals(tp)) {
                return new PvpRemoveUnitMessage(j);
            } else if ("sm".equals(tp)) {
                return new PvpShotMessage(j);
            } else if ("dl".equals(tp)) {
                return new PvpDamageLabel(j);
            } else if ("us".equals(tp)) {
                return new PvpUseSkill(j);
            } else if ("ds".equals(tp)) {
                return new PvpDisplaySkill(j);
            } else if ("lg".equals(tp)) {
                // The login and logout constructors throw on bad input, so their failures reach
                // the catch below. Several other constructors, such as PvpUnitAction's, catch
                // their own errors and return partly filled objects instead.
                return new PvpLoginMessage(j);
            } else if ("lo".equals(tp)) {
                return new PvpLogoutMessage(j);
            } else if ("hb".equals(tp)) {
                return new PvpServerHeartbeat(j);
            } else if ("it".equals(tp)) {
                return new PvpInitMessage(j);
            } else if ("lr".equals(tp)) {
                return new PvpLoginResponse(j);
            } else if ("am".equals(tp)) {
                return new PvpArenaScheduleMessage(j);
            }

        } catch (JSONException ex) {
            Logger.getLogger(MessageFactory.class.getName()).log(Level.SEVERE, null, ex);
            // Logs the raw input text after the exception so the message that failed can be
            // inspected.
            Logger.getLogger(MessageFactory.class.getName()).log(Level.SEVERE, s);
        }
        return null;
    }
}
