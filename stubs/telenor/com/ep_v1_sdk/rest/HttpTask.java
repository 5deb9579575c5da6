// Stand-in for the Easypay payment SDK (telenor.com.ep_v1_sdk, on no registry): its HTTP call to the
// payment gateway. The gateway's one path the app reaches, the feedback of a transaction, goes to
// the backend stand-in's gateway endpoint ApiUrls.API + "easypay" + that path; the callback gets
// the response body, or null when there is none.
package telenor.com.ep_v1_sdk.rest;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belsavio.utils.ApiUrls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class HttpTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "HttpTask";
    private static final String FEEDBACK_PATH = "/checkout/feedback/initiate-transaction";

    private final Function1<? super String, Unit> callback;

    public HttpTask(Context context, Function1<? super String, Unit> callback) {
        this.callback = callback;
    }

    /** The backend stand-in's endpoint for a gateway URL, or null for a path it doesn't serve. */
    private static String endpointFor(String gatewayUrl) {
        if (gatewayUrl.endsWith(FEEDBACK_PATH)) {
            return ApiUrls.API + "easypay" + FEEDBACK_PATH;
        }
        return null;
    }

    /** @param params method, gateway URL, JSON body */
    @Override
    protected String doInBackground(String... params) {
        String endpoint = endpointFor(params[1]);
        if (endpoint == null) {
            Log.e(TAG, "no endpoint for " + params[1]);
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(endpoint).openConnection();
            connection.setRequestMethod(params[0]);
            connection.setRequestProperty("Content-Type", "application/json");
            if (params.length > 2 && params[2] != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params[2].getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return null;
            }
            try (InputStream body = in) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = body.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } catch (IOException e) {
            Log.e(TAG, "request failed: " + endpoint, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        callback.invoke(result);
    }
}
