/*
 * Each test registers one fixed answer, fires a single NetworkClient call at it, and waits for the
 * PairCallback to report back. The callback only records what it receives into calls. awaitCall
 * pumps the main looper until something arrives and then requires exactly one delivery. Assertions
 * check both sides: the request the server recorded, and the response, key and tag passed to
 * onSuccess or onError.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.model.BookingResponse;
import app.api.model.UserResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * RequestTask through NetworkClient against a server on loopback: methods, headers, form bodies,
 * error codes and the key and tag handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {

    /**
     * One callback delivery, where success tells whether it came through onSuccess or onError.
     */
    static class Call {
        final boolean success;
        final BaseResponse response;
        final Object key;
        final Object tag;

        Call(boolean success, BaseResponse response, Object key, Object tag) {
            this.success = success;
            this.response = response;
            this.key = key;
            this.tag = tag;
        }
    }

    /**
     * Filled by the callback below and read only after awaitCall has waited for it.
     */
    private final List<Call> calls = new ArrayList<>();
    private final PairCallback callback = new PairCallback() {
        @Override
        public void onSuccess(BaseResponse response, Object key, Object tag) {
            calls.add(new Call(true, response, key, tag));
        }

        @Override
        public void onError(BaseResponse response, Object key, Object tag) {
            calls.add(new Call(false, response, key, tag));
        }
    };
    private LoopbackServer server;
    private NetworkClient client;

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps registered paths and recorded requests from leaking between
        // tests.
        server = new LoopbackServer();
        Context context = RuntimeEnvironment.getApplication();
        client = new NetworkClient(context, callback);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Call awaitCall() throws InterruptedException {
        LoopbackServer.idleUntil(() -> !calls.isEmpty());
        // Requires exactly one delivery, so a request reported twice, or to both callbacks, fails
        // here.
        assertEquals(1, calls.size());
        return calls.get(0);
    }

    @Test
    public void getSendsTheMapAsHeadersAndHandsBackKeyAndTag() throws Exception {
        server.answer("/api/me", 200, "{\"success\":true,\"code\":200,\"message\":\"ok\",\"data\":{\"fullName\":\"Sana\"}}");
        Map<String, String> headers = new HashMap<>();
        headers.put("auth", "token-1");
        headers.put("platform", "android");
        Object tag = new Object();

        // The query string is part of the address, and the server must see it unchanged in the
        // recorded URI.
        client.sendRequest(server.url("/api/me?version=87"), headers, "user", tag, UserResponse.class);
        Call call = awaitCall();

        LoopbackServer.Received request = server.received.get(0);
        assertEquals("GET", request.method);
        assertEquals("/api/me?version=87", request.uri);
        assertEquals("token-1", request.headers.getFirst("auth"));
        assertEquals("android", request.headers.getFirst("platform"));
        assertTrue(call.success);
        assertEquals("user", call.key);
        // assertSame, because the tag must be the very object passed in and not an equal copy.
        assertSame(tag, call.tag);
        assertEquals("Sana", ((UserResponse) call.response).getData().getFullName());
    }

    @Test
    public void postSendsTheParamsAsAFormBody() throws Exception {
        server.answer("/api/login", 200, "{\"success\":true,\"data\":{\"token\":\"abc\"}}");
        Map<String, String> params = new HashMap<>();
        params.put("username", "03001234567");
        params.put("password", "p&ss word");
        Map<String, String> headers = new HashMap<>();

        client.sendMappedRequest(server.url("/api/login"), params, headers, "sign_in", null, UserResponse.class);
        Call call = awaitCall();

        LoopbackServer.Received request = server.received.get(0);
        assertEquals("POST", request.method);
        // startsWith allows a charset suffix after the form content type.
        assertTrue(request.headers.getFirst("Content-Type").startsWith("application/x-www-form-urlencoded"));
        // contains rather than equality, because a HashMap gives no fixed order for the two
        // params.
        assertTrue(request.body.contains("username=03001234567"));
        // Worked example of form encoding: the ampersand becomes %26 and the space becomes a plus,
        // so the value cannot split into a second field.
        assertTrue(request.body.contains("password=p%26ss+word"));
        assertTrue(call.success);
        assertEquals("sign_in", call.key);
        assertNull(call.tag);
        assertEquals("abc", ((UserResponse) call.response).getData().getToken());
    }

    @Test
    public void putSendsTheParamsAsAFormBody() throws Exception {
        server.answer("/api/me", 200, "{\"success\":true,\"message\":\"Updated\"}");
        Map<String, String> params = new HashMap<>();
        params.put("fullName", "Sana Ali");
        Map<String, String> headers = new HashMap<>();
        headers.put("auth", "token-1");

        client.putRequest(server.url("/api/me"), params, headers, "update_profile", null, BaseResponse.class);
        Call call = awaitCall();

        LoopbackServer.Received request = server.received.get(0);
        assertEquals("PUT", request.method);
        // With a single param the body has no ordering question, so it can be matched from its
        // start, and the space again encodes as a plus.
        assertTrue(request.body.startsWith("fullName=Sana+Ali"));
        assertEquals("token-1", request.headers.getFirst("auth"));
        assertTrue(call.success);
        assertEquals("Updated", call.response.getMessage());
    }

    @Test
    public void unauthorisedAnswerReachesOnErrorWithItsCode() throws Exception {
        server.answer("/api/bookings/7", 401, "{\"success\":false,\"code\":401,\"message\":\"Session expired\"}");
        Map<String, String> headers = new HashMap<>();
        headers.put("auth", "stale");
        Object tag = "booking-7";

        // The 401 body must still be parsed into the requested BookingResponse type, with code and
        // message taken from that body.
        client.getRequest(server.url("/api/bookings/7"), headers, "booking", tag, BookingResponse.class);
        Call call = awaitCall();

        assertFalse(call.success);
        assertTrue(call.response instanceof BookingResponse);
        assertEquals(401, call.response.getCode());
        assertEquals("Session expired", call.response.getMessage());
        assertEquals("booking", call.key);
        assertSame(tag, call.tag);
        // Exactly one request reached the server, so the error is reported without a retry.
        assertEquals(1, server.received.size());
    }

    @Test
    public void errorBodyWithoutACodeCarriesTheHttpStatus() throws Exception {
        // This body has no code field, so the 401 checked below can only have come from the HTTP
        // status.
        server.answer("/api/logout", 401, "{\"success\":false,\"message\":\"Not signed in\"}");

        client.post(server.url("/api/logout"), new HashMap<String, String>(), new HashMap<String, String>(), "Log_out", null, BaseResponse.class);
        Call call = awaitCall();

        assertFalse(call.success);
        assertEquals(401, call.response.getCode());
        assertEquals("Not signed in", call.response.getMessage());
        assertEquals("Log_out", call.key);
    }

    @Test
    public void failureInTheBodyOfAnOkAnswerReachesOnError() throws Exception {
        // The status is 200 but the body says success false, and the test expects this to count as
        // an error with the body's 409 as the code.
        server.answer("/api/bookingRequests", 200, "{\"success\":false,\"code\":409,\"message\":\"Already booked\"}");

        client.sendMappedRequest(server.url("/api/bookingRequests"), new HashMap<String, String>(), new HashMap<String, String>(), "booking", null, BaseResponse.class);
        Call call = awaitCall();

        assertFalse(call.success);
        assertEquals(409, call.response.getCode());
        assertEquals("Already booked", call.response.getMessage());
    }
}
