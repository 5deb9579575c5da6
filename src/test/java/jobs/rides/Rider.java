package jobs.rides;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import start.AppHost;

/**
 * A rider of its own for each test (a fresh account with Rs 1000 in its wallet, signed in as the
 * app does), and the setup a test needs before the app's screens: bookings made through the
 * backend stand-in's API, as the booking screens would make them.
 */
final class Rider {
    static final String PASSWORD = "1234";
    /** Trip 16 (Saddar to Gulshan) runs every day, 14 seats; stops 601..605. */
    static final int TRIP = 16;
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 1000000));

    final String phone;
    String token;

    Rider() {
        AppHost.backend();
        phone = String.format("0345%07d", NEXT.incrementAndGet() % 10000000);
        call("POST", "api/signup", "contact=" + phone);
        call("POST", "api/signup/verify/OTP", "contact=" + phone + "&verificationCode=" + AppHost.backend().lastOtp(phone));
        call("POST", "api/signup", "contact=" + phone + "&firstName=Rider&lastName=" + phone.substring(7)
                + "&email=r" + phone + "@example.com&password=" + PASSWORD + "&cityId=2");
        AppHost.signIn(phone, PASSWORD);
        token = com.belsavio.utils.SessionPrefs.getInstance().getAuthKey();
        for (int i = 0; i < 2; i++) {
            String url = call("GET", "api/payments/order?packageId=1&amount=500", null).getAsJsonObject("data").get("redirectUrl").getAsString();
            AppHost.backend().markPaid(url.substring(url.lastIndexOf('/') + 1));
        }
    }

    /** The trip-on-a-date id the stand-in gives a timetable trip on that date. */
    static String tripDay(int trip, LocalDate date) {
        return String.valueOf(trip * 100000L + date.toEpochDay());
    }

    static String tripDay(LocalDate date) {
        return tripDay(TRIP, date);
    }

    /** Books seats between two stops of TRIP on a date; the new booking's id. */
    String book(LocalDate date, String pick, String drop, int seats) {
        return book(TRIP, date, pick, drop, seats);
    }

    String book(int trip, LocalDate date, String pick, String drop, int seats) {
        JsonObject req = call("POST", "api/bookingRequests", "customerTripId=" + tripDay(trip, date) + "&pickUpStopId=" + pick
                + "&dropOffStopId=" + drop + "&seatCount=" + seats + "&platform=android");
        JsonObject status = call("GET", "api/bookingRequests/" + req.getAsJsonObject("data").get("id").getAsString(), null);
        if (!"ACCEPTED".equals(status.getAsJsonObject("data").get("status").getAsString()))
            throw new IllegalStateException("booking refused: " + status);
        return status.getAsJsonObject("data").get("bookingId").getAsString();
    }

    /** Closes the test's screens and gives back the seats the rider still holds. */
    void leave() {
        AppHost.closeAll();
        try {
            for (com.google.gson.JsonElement b : call("GET", "api/bookings/upcoming?page=1", null).getAsJsonArray("data"))
                cancel(b.getAsJsonObject().get("id").getAsString());
        } catch (RuntimeException ignored) {
            // a ride that has left keeps its seats
        }
    }

    void cancel(String bookingId) {
        call("PUT", "api/bookings/cancel/" + bookingId, "");
    }

    JsonObject booking(String bookingId) {
        return call("GET", "api/bookings/" + bookingId, null).getAsJsonObject("data");
    }

    int seatsLeft(LocalDate date) {
        return call("GET", "api/price?customerTripId=" + tripDay(date) + "&pickUpStopId=601&dropOffStopId=605", null)
                .getAsJsonObject("data").get("availableSeats").getAsInt();
    }

    /** The stand-in's answer to a request in this rider's name; fails on an error answer. */
    JsonObject call(String method, String path, String form) {
        String body = AppHost.call(method, path, form, token);
        JsonObject o = JsonParser.parseString(body).getAsJsonObject();
        if (!o.get("success").getAsBoolean()) throw new IllegalStateException(method + " " + path + ": " + body);
        return o;
    }

    /** Runs the app until the condition holds (true) or the time is up (false). */
    static boolean until(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            AppHost.run(50);
        }
        return true;
    }

    /** The first shown view under root that shows this text. */
    static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the shown text, as a user would: the click goes to the text or the row it is on. */
    static void tap(View root, String text) {
        View view = withText(root, text);
        if (view == null) throw new AssertionError("nothing on screen shows \"" + text + "\"");
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        AppHost.run(100);
    }

    /**
     * Sets the device's (and the stand-in's) clock zone so that the local time now is about the
     * given time of day: the rides of the timetable can then be as near as a test needs. Returns
     * the zone it replaced, for the test to put back.
     */
    static TimeZone clockAt(LocalTime wanted) {
        TimeZone before = TimeZone.getDefault();
        LocalTime utc = OffsetDateTime.now(ZoneOffset.UTC).toLocalTime();
        int minutes = (wanted.toSecondOfDay() - utc.toSecondOfDay()) / 60;
        minutes = ((minutes % 1440) + 1440) % 1440;
        if (minutes > 12 * 60) minutes -= 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+",
                Math.abs(minutes) / 60, Math.abs(minutes) % 60)));
        return before;
    }
}
