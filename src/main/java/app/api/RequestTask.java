package app.api;

import android.content.Context;

import app.api.callback.PairCallback;
import app.api.model.BaseResponse;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.belsavio.utils.ApplicationController;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one request through the application's Volley queue and hands the body, read by Gson into
 * the given response class, to the listener on the main thread: onSuccess for an HTTP 2xx answer
 * whose body says success, onError for anything else (error bodies are read into the same class,
 * and the HTTP status fills in a missing code). The key is the Volley tag and comes back with the
 * tag as the callback's second and third arguments. The last boolean of every method says whether
 * an answer from Volley's cache is allowed. There is no automatic retry.
 */
class RequestTask {

    private static final int TIMEOUT_MS = 30000;

    private Context context;
    private PairCallback listener;
    private Class<? extends BaseResponse> type;

    RequestTask(Context context, PairCallback listener, Class<? extends BaseResponse> type) {
        this.context = context;
        this.listener = listener;
        this.type = type;
    }

    /**
     * GET; the map goes out as request headers.
     */
    void executeGet(String url, Map<String, String> headers, Object key, Object tag, boolean useCache) {
        send(Request.Method.GET, url, null, headers, key, tag, useCache);
    }

    /**
     * PUT with the params as a form body.
     */
    void executePut(String url, Map<String, String> params, Map<String, String> headers, Object key, Object tag, boolean useCache) {
        send(Request.Method.PUT, url, params, headers, key, tag, useCache);
    }

    /**
     * POST with the params as a form body.
     */
    void executePost(String url, Map<String, String> params, Map<String, String> headers, Object key, Object tag, boolean useCache) {
        send(Request.Method.POST, url, params, headers, key, tag, useCache);
    }

    /**
     * Registration: PUT with the params as a form body, to the resource that a POST only checks.
     */
    void executeAlternate(String url, Map<String, String> headers, Map<String, String> params, Object key, Object tag, boolean useCache) {
        send(Request.Method.PUT, url, params, headers, key, tag, useCache);
    }

    private void send(int method, String url, final Map<String, String> params, final Map<String, String> headers,
                      final Object key, final Object tag, boolean useCache) {
        final int[] status = {0};
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                BaseResponse response = parse(body, status[0]);
                if (response.isSuccess() || response.isStatus()) {
                    listener.onSuccess(response, key, tag);
                } else {
                    listener.onError(response, key, tag);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                BaseResponse response;
                if (networkResponse != null && networkResponse.data != null) {
                    response = parse(new String(networkResponse.data, StandardCharsets.UTF_8), networkResponse.statusCode);
                } else {
                    response = parse("", networkResponse != null ? networkResponse.statusCode : 0);
                }
                listener.onError(response, key, tag);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                status[0] = response.statusCode;
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers == null ? new HashMap<String, String>() : headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setShouldCache(useCache);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        ApplicationController.getInstance().addToRequestQueue(request, key);
    }

    /**
     * Reads the body into the response class. An empty or unreadable body gives an empty instance
     * of that class with a message saying what went wrong. The HTTP status is kept as the code when
     * the body has none.
     */
    private BaseResponse parse(String body, int statusCode) {
        Gson gson = new Gson();
        BaseResponse response = null;
        try {
            response = gson.fromJson(body, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response == null) {
            response = gson.fromJson("{}", type);
            response.setSuccess(false);
            response.setMessage(statusCode == 0 ? "Could not reach the server, please try again."
                    : "The server's answer could not be read (HTTP " + statusCode + ").");
        }
        if (response.getCode() == 0 && statusCode != 0) {
            response.setCode(statusCode);
        }
        return response;
    }
}
