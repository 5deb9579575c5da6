/*
 * Wraps a stored Context and PairCallback so that each request method builds a fresh RequestTask
 * and starts it with one execute call. The get, post and put helpers only pass through to the send
 * methods, and differ from them in name alone. The tasks receive the stored listener directly, not
 * this client. This client also implements PairCallback itself, passing any result it is handed on
 * to that same listener.
 */
package app.api;

import android.content.Context;

import app.api.callback.PairCallback;
import app.api.model.BaseResponse;

import java.util.Map;

public class NetworkClient implements PairCallback {

    private Context context;
    /**
     * May be null; the two callback methods check for this, but it is handed to every RequestTask
     * unchecked.
     */
    private PairCallback listener;

    public NetworkClient(Context context, PairCallback callback) {
        listener = callback;
        this.context = context;
    }

    /**
     * Each call makes its own RequestTask, so nothing is shared between requests except the
     * context and listener.
     */
    public void sendRequest(String url, Map<String, String> headers, Object key, Object tag, Class type) {
        RequestTask requestTask = new RequestTask(context, listener, type);
        requestTask.executeGet(url, headers, key, tag, false);
    }

    public void sendPutRequest (String url, Map<String, String> params, Map<String, String> headers, Object key, Object tag, Class type) {
        RequestTask requestTask = new RequestTask(context, listener, type);
        requestTask.executePut(url, params, headers, key, tag, false);
    }

    /**
     * Unlike sendMappedRequest, lets the caller choose the final useCache flag passed to
     * executePost.
     */
    public void sendPostRequest (String url, Map<String, String> params, Map<String, String> headers, Object key, Object tag, Class type, boolean useCache) {
        RequestTask requestTask = new RequestTask(context, listener, type);
        requestTask.executePost(url, params, headers, key, tag, useCache);
    }

    /**
     * Same as sendRequest except that the final argument to executeGet is true instead of false.
     */
    public void sendRequestFlagged(String url, Map<String, String> headers, Object key, Object tag, Class type) {
        RequestTask requestTask = new RequestTask(context, listener, type);
        requestTask.executeGet(url, headers, key, tag, true);
    }

    public void sendMappedRequest(String url, Map<String, String> params, Map<String, String> headers, Object key, Object tag, Class type) {
        RequestTask requestTask = new RequestTask(context, listener, type);
        // key fills the fourth argument and tag the fifth; useCache is always false here.
        requestTask.executePost(url, params, headers, key, tag, false);
    }

    /**
     * Takes headers before params, the reverse of the put and post methods, and keeps that order
     * when calling executeAlternate.
     */
    public void sendAlternateRequest(String url, Map<String, String> headers, Map<String, String> params, Object key, Object tag, Class type) {
        RequestTask requestTask = new RequestTask(context, listener, type);
        requestTask.executeAlternate(url, headers, params, key, tag, false);
    }

    /**
     * getRequest, getListRequest and get all forward to sendRequest with the same arguments.
     */
    public void getRequest(String url, Map<String, String> headers, Object key, Object tag, Class type) {
        sendRequest(url, headers, key, tag, type);
    }

    public void getListRequest(String url, Map<String, String> headers, Object key, Object tag, Class type) {
        sendRequest(url, headers, key, tag, type);
    }

    public void get(String url, Map<String, String> headers, Object key, Object tag, Class type) {
        sendRequest(url, headers, key, tag, type);
    }

    /**
     * postRequest and post both go through sendMappedRequest, so they never set the useCache flag.
     */
    public void postRequest(String url, Map<String, String> params, Map<String, String> headers, Object key, Object tag, Class type) {
        sendMappedRequest(url, params, headers, key, tag, type);
    }

    public void post(String url, Map<String, String> params, Map<String, String> headers, Object key, Object tag, Class type) {
        sendMappedRequest(url, params, headers, key, tag, type);
    }

    public void putRequest(String url, Map<String, String> params, Map<String, String> headers, Object key, Object tag, Class type) {
        sendPutRequest(url, params, headers, key, tag, type);
    }

    @Override
    public void onSuccess(BaseResponse response, Object key, Object tag) {
        // When the client was built with a null callback, results are dropped silently.
        if (listener != null) {
            listener.onSuccess(response, key, tag);
        }
    }

    @Override
    public void onError(BaseResponse response, Object key, Object tag) {
        if (listener != null) {
            listener.onError(response, key, tag);
        }
    }
}
