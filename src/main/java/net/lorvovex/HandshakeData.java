/*
 * Parses a handshake JSON object, or its string form, into a session id, the offered upgrades and
 * ping interval and timeout values. A missing or mistyped key makes the constructor throw
 * JSONException, so no partial object results.
 */
package net.lorvovex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandshakeData {
    public String sessionId;
    public String[] upgrades;
    public long pingInterval;
    public long pingTimeout;

    HandshakeData(String data) throws JSONException {
        this(new JSONObject(data));
    }

    HandshakeData(JSONObject json) throws JSONException {
        JSONArray upgradesJson = json.getJSONArray("upgrades");
        String[] upgrades = new String[upgradesJson.length()];
        for (int i=0; i<upgrades.length; i++) {
            upgrades[i] = upgradesJson.getString(i);
        }

        this.sessionId = json.getString("sid");
        this.upgrades = upgrades;
        this.pingInterval = json.getLong("pingInterval");
        this.pingTimeout = json.getLong("pingTimeout");
    }
}
