package jobs.booking;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

    /** Signed in as the seeded Lahore rider (past rides, one unrated), the device at a place. */
    static void riderAt(double lat, double lng) {
        AppHost.backend();
        AppHost.freshSession();
        AppHost.signIn("03001234567", "1234");
        at(lat, lng);
    }

    private static int riders = (int) (System.nanoTime() % 1000000);

    /** A new Lahore rider of this test's own (terms accepted), the device at a place. */
    static void newRiderAt(double lat, double lng) {
        AppHost.backend();
        AppHost.freshSession();
        String phone = String.format("0346%07d", ++riders % 10000000);
        AppHost.signUp(phone, "Rider", "r" + phone + "@example.com", "1234");
        api("PUT", "me", "termsAndConditionsAccepted=true");
        at(lat, lng);
    }

    /** Location granted, but the device has no fix yet. */
    static void noFixYet() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
    }

    /** With no fix yet, the user leaves the screen after 3 s; the app goes on past its 1.5 s retry. */
    static void leaveBeforeTheFirstFix() {
        AppHost.run(3000);
        AppHost.closeAll();
        AppHost.run(2000); // a retry now would ask the client that the screen let go
    }

    /** Location granted, the device's place set, and the wallet topped up to keep enough for rides. */
    private static void at(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
        while (api("GET", "me", null).getAsJsonObject("data").get("credits").getAsInt() < 600) {
            api("GET", "payments/order?packageId=1&amount=500", null);
            java.util.List<String> orders = AppHost.backend().orderIds();
            AppHost.backend().markPaid(orders.get(orders.size() - 1));
        }
    }

    /** The first shown view whose text contains the given text, in the screen or else the latest dialog. */
    static TextView find(Activity a, String text) {
        TextView v = a == null ? null : find(a.getWindow().getDecorView(), text);
        Dialog d = v == null ? dialogWith(text) : null;
        return d == null ? v : find(d.getWindow().getDecorView(), text);
    }

    /** The newest showing dialog that shows the text, or null. */
    static Dialog dialogWith(String text) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && find(shown.get(i).getWindow().getDecorView(), text) != null) return shown.get(i);
        return null;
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

    /** Taps a shown text inside a dialog. */
    static void tapIn(Dialog d, String text) {
        View v = find(d.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("not in the dialog: " + text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        AppHost.run(100);
    }

    /** Picks an entry of the latest list dialog and presses its OK. */
    static void choose(String text) {
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView list = d.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (String.valueOf(list.getAdapter().getItem(i)).equals(text)) list.performItemClick(list.getChildAt(i), i, i);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
    }

    /** Taps a button until what it opens shows the text (a list that loads first). */
    static void tapUntil(Activity a, int id, String text) {
        for (int i = 0; i < 25; i++) {
            tap(a, id);
            if (find(a, text) != null) return;
            AppHost.run(200);
        }
        throw new AssertionError("not shown: " + text);
    }

    /** Taps the button with this text in the list row that shows rowText. */
    static void tapInRow(Activity a, String rowText, String button) {
        View v = null;
        for (int t = 0; v == null && t < 40; t++) {
            v = find(a, rowText);
            androidx.recyclerview.widget.RecyclerView list = listIn(a.getWindow().getDecorView());
            for (int i = 0; v == null && list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                AppHost.run(50);
                v = find(a, rowText);
            }
            if (v == null) AppHost.run(200);
        }
        if (v == null) throw new AssertionError("no row: " + rowText + " in " + AppHost.texts(a));
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
        v = find(v, button);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        AppHost.run(100);
    }

    private static androidx.recyclerview.widget.RecyclerView listIn(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView && view.isShown()) return (androidx.recyclerview.widget.RecyclerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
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

    /** Types into a field one key at a time, as a user does, and lets the search answer. */
    static void search(Activity a, int id, String text) {
        View field = a.findViewById(id);
        field.requestFocus();
        AppHost.run(300);
        for (int i = 1; i <= text.length(); i++)
            if (field instanceof androidx.appcompat.widget.SearchView)
                ((androidx.appcompat.widget.SearchView) field).setQuery(text.substring(0, i), false);
            else ((TextView) field).setText(text.substring(0, i));
        AppHost.run(1300);
    }

    /** A booking made beforehand through the backend: the line's ride at that time, two stops. */
    static String bookedBefore(String line, java.time.LocalDate date, String time, String pick, String drop) {
        String tripId = null;
        for (com.google.gson.JsonElement t : api("GET", "lines/" + line + "/customerTrips?where[date]=" + date, null).getAsJsonArray("data"))
            if (t.getAsJsonObject().get("startTime").getAsString().equals(time)) tripId = t.getAsJsonObject().get("id").getAsString();
        String request = api("POST", "bookingRequests", "customerTripId=" + tripId + "&pickUpStopId=" + pick
                + "&dropOffStopId=" + drop + "&seatCount=1&platform=android").getAsJsonObject("data").get("id").getAsString();
        return api("GET", "bookingRequests/" + request, null).getAsJsonObject("data").get("bookingId").getAsString();
    }

    /** A call to the backend as the signed-in rider (form body or none); the reply's JSON. */
    static com.google.gson.JsonObject api(String method, String path, String form) {
        return com.google.gson.JsonParser.parseString(AppHost.call(method, "api/" + path, form)).getAsJsonObject();
    }

    /**
     * The galaxy path's shift list between two points (as the home screen's Home/Work buttons
     * open it), then a day tab, a time window and the ride at the given time: its confirm screen.
     */
    static Activity confirmScreen(double[] pick, double[] drop, int dayTab, int slot, String time) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.belsavio.airlift.NewShiftActivity.class);
        intent.putExtra("pick", new app.api.model.StopPoint(pick[0], pick[1]));
        intent.putExtra("drop", new app.api.model.StopPoint(drop[0], drop[1]));
        Activity shifts = AppHost.launch(com.belsavio.airlift.NewShiftActivity.class, intent);
        tap(shifts, dayTab);
        tap(shifts, slot);
        tap(shifts, time);
        Activity confirm = AppHost.next(3000);
        await(confirm, "Total");
        return confirm;
    }

    /** The ride's date a booking screen was opened for ("yyyy-M-d" extra). */
    static java.time.LocalDate dateOf(Activity a) {
        String[] p = a.getIntent().getStringExtra("date").split("-");
        return java.time.LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    /** Runs the app until a toast shows; its text (null after the time). */
    static String toast(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) AppHost.run(100);
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    static String textOf(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }
}
