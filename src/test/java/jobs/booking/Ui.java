package jobs.booking;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import start.AppHost;

/** Taps and looks-up on screens and dialogs, as a user finds things: by the text shown. */
final class Ui {
    private Ui() {
    }

    /** Signed in as the seeded Lahore rider, with location granted and the device at a place. */
    static void riderAt(double lat, double lng) {
        AppHost.backend();
        AppHost.signIn("03001234567", "1234");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
    }

    /** The first shown view whose text contains the given text, in the screen or else the latest dialog. */
    static TextView find(Activity a, String text) {
        TextView v = a == null ? null : find(a.getWindow().getDecorView(), text);
        Dialog d = ShadowDialog.getLatestDialog();
        if (v == null && d != null && d.isShowing()) v = find(d.getWindow().getDecorView(), text);
        return v;
    }

    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = find(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits (running the app) until the text shows; then taps it, or its nearest clickable parent. */
    static void tap(Activity a, String text) {
        View v = await(a, text);
        if (v == null) throw new AssertionError("not shown: " + text + " in " + AppHost.texts(a));
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        AppHost.run(100);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        AppHost.run(100);
    }

    /** Runs the app until the text shows (null after ~8 s). */
    static TextView await(Activity a, String text) {
        for (int i = 0; i < 80; i++) {
            TextView v = find(a, text);
            if (v != null) return v;
            AppHost.run(100);
        }
        return null;
    }

    /** Types into a search field one key at a time, as a user does. */
    static void search(Activity a, int id, String text) {
        androidx.appcompat.widget.SearchView field = a.findViewById(id);
        field.requestFocus();
        for (int i = 1; i <= text.length(); i++) field.setQuery(text.substring(0, i), false);
        AppHost.run(1200);
    }

    /** A call to the backend as the signed-in rider (form body or none); the reply's JSON. */
    static com.google.gson.JsonObject api(String method, String path, String form) {
        try {
            java.net.HttpURLConnection http = (java.net.HttpURLConnection)
                    new java.net.URL(AppHost.backend().getBaseUrl() + "api/" + path).openConnection();
            http.setRequestMethod(method);
            http.setRequestProperty("auth", com.belsavio.utils.SessionPrefs.getInstance().getAuthKey());
            if (form != null) {
                http.setDoOutput(true);
                http.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            java.io.InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
            return com.google.gson.JsonParser.parseString(new String(in.readAllBytes(),
                    java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
        AppHost.run(100);
    }
}
