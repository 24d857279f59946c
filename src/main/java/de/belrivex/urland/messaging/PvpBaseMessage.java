/*
 * Common base of the messages: it holds a session key and a server id, and each subclass must
 * render itself as JSON, which toString reuses.
 */
package de.belrivex.urland.messaging;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PvpBaseMessage {

    protected String sessionkey;
    public Long server;

    public PvpBaseMessage() {
    }

    /**
     * Only subclasses that call this constructor read "sk" and "sv". optString yields an empty
     * string and optLong yields 0 when a key is missing.
     */
    public PvpBaseMessage(JSONObject j) throws JSONException {
        this.sessionkey = j.optString("sk");
        this.server = j.optLong("sv");
    }

    @Override
    public String toString() {
        // Delegates to toJson, so printing a message shows its wire form.
        return this.toJson();
    }

    public String getSessionkey() {
        return sessionkey;
    }

    public void setSessionkey(String sessionkey) {
        this.sessionkey = sessionkey;
    }

    public Long getServer() {
        return server;
    }

    public void setServer(Long server) {
        this.server = server;
    }

    abstract public String toJson();
}
