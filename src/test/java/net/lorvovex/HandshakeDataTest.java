/*
 * Checks HandshakeData's JSON constructor: sid, upgrades, pingInterval and pingTimeout fill its
 * fields, and a handshake without sid throws JSONException instead of giving an object.
 */
package net.lorvovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs under Robolectric for Android's org.json classes, with a plain Application in place of the
 * app's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HandshakeDataTest {
    @Test
    public void readsAHandshakeIntoItsFields() throws JSONException {
        HandshakeData data = new HandshakeData(
                "{\"sid\":\"abc\",\"upgrades\":[\"websocket\"],\"pingInterval\":25000,\"pingTimeout\":5000}");
        assertEquals("abc", data.sessionId);
        assertArrayEquals(new String[] {"websocket"}, data.upgrades);
        assertEquals(25000, data.pingInterval);
        assertEquals(5000, data.pingTimeout);
    }

    @Test(expected = JSONException.class)
    public void refusesAHandshakeWithoutASessionId() throws JSONException {
        new HandshakeData("{\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":5000}");
    }
}
