/*
 * Stand-in for the app's backend (which can't be had): turns store objects into the JSON shapes
 * the app's models read. Every name written here is a Java field name of a model in
 * app.api.model (Gson maps fields one to one).
 */
package server;

import com.google.gson.JsonElement;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Views {
    private Views() {
    }

    /** A JSON object from name/value pairs; null values are left out. */
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * StopPoint: lat/lng, and when asked the model's coordinates list in its own order [lng, lat].
     * A stop's "coordinates" go without the list: callers read them both as (first, second) =
     * (lat, lng) and through getLatitude/getLongitude, and only lat/lng alone satisfy both. Its
     * "location" has the list too (the walking directions read only the list, the others lat/lng
     * or getLatitude/getLongitude).
     */
    static Map<String, Object> point(double lat, double lng, String name, boolean withList) {
        Map<String, Object> m = o("lat", lat, "lng", lng, "name", name);
        if (withList) m.put("coordinates", List.of(lng, lat));
        return m;
    }

    static Map<String, Object> city(Store.City c) {
        return c == null ? null : o("id", c.id, "name", c.name, "isSelected", false);
    }

    /** AppConfig: the seed's settings as they are. */
    static JsonElement config(Store s) {
        return s.seed.settings;
    }

    /** UserProfile. */
    static Map<String, Object> user(Store s, Store.User u, String token) {
        Map<String, Object> m = o("_id", u.id, "id", u.id, "fullName", u.fullName, "email", u.email, "contact", u.contact,
                "verified", String.valueOf(u.verified), "status", "active", "isDeleted", "false",
                "cityId", u.cityId, "city", city(s.city(u.cityId)),
                "credits", u.credits, "passes", u.passes, "availablePasses", u.passes, "usedPasses", String.valueOf(u.usedPasses),
                "referralCode", u.referralCode, "referralURL", "http://127.0.0.1/invite/" + u.referralCode,
                "gender", u.gender, "dob", u.dob, "profilePic", "", "image", "",
                "token", token, "accessToken", token,
                "createdAt", String.valueOf(u.createdAt), "updatedAt", String.valueOf(u.updatedAt),
                "isSundayAllowed", true, "termsAndConditionsAccepted", u.termsAccepted,
                "booking", unratedBooking(s, u), "setting", config(s), "userType", "customer");
        if (u.home != null) m.put("homeLocation", point(u.home[0], u.home[1], "Home", false));
        if (u.work != null) m.put("workLocation", point(u.work[0], u.work[1], "Work", false));
        if (u.home != null && u.work != null)
            m.put("customerPreference", o("pickup", point(u.home[0], u.home[1], "Home", false), "dropoff", point(u.work[0], u.work[1], "Work", false)));
        // home and work as the main screen's shortcuts read them
        m.put("savedPlaces", o("home", u.home == null ? null : place(u.home, "Home"), "work", u.work == null ? null : place(u.work, "Work")));
        return m;
    }

    private static Map<String, Object> place(double[] at, String name) {
        return o("name", name, "lat", at[0], "lng", at[1], "latitude", at[0], "longitude", at[1]);
    }

    /** The id of the user's latest completed, unrated ride, 0 when there is none. */
    static int unratedBooking(Store s, Store.User u) {
        Store.Booking last = null;
        for (Store.Booking b : s.bookings.values())
            if (b.userId.equals(u.id) && "completed".equals(s.statusOf(b)) && !b.rated) last = b;
        return last == null ? 0 : Integer.parseInt(last.id);
    }

    /** SavedLocation from a place-history record. */
    static Map<String, Object> savedPlace(Store.Record r) {
        double lat = Double.parseDouble(r.fields.get("lat")), lng = Double.parseDouble(r.fields.get("lng"));
        return o("name", r.fields.get("name"), "locationType", "HISTORY",
                "location", o("coordinates", List.of(lat, lng), "latitude", lat, "longitude", lng));
    }

    /** TripStop: one stop of a trip on a date, with its time there. */
    static Map<String, Object> tripStop(Store s, Store.TripDay td, int index) {
        Store.Stop st = s.stop(td.trip.stops.get(index).stopId);
        LocalDateTime at = td.timeAt(index);
        String time = at.toLocalTime().format(Store.TIME);
        Store.Area area = s.area(st.areaId);
        return o("id", st.id, "stopId", st.id, "stop_id", st.id,
                "name", st.name, "stopName", st.name, "stop_name", st.name,
                "areaName", area == null ? null : area.name, "image", st.image == null ? "" : s.baseUrl + "images/" + st.image,
                "time", time, "stopTime", time, "customerTripStopItems", List.of(o("time", time)),
                "status", Store.now().isAfter(at) ? "CROSSED" : "",
                "location", point(st.lat, st.lng, st.name, true),
                "stop_coordinates", point(st.lat, st.lng, st.name, false),
                "coordinates", point(st.lat, st.lng, st.name, true),
                "stop", o("id", st.id, "name", st.name));
    }

    /** Vehicle. */
    static Map<String, Object> bus(Store.Bus b) {
        return o("id", b.id, "numberPlate", b.numberPlate, "color", b.color, "model", b.model, "capacity", b.capacity);
    }

    /** CustomerTrip: a trip on a date with its seats taken, its full-route fare and the user's wait-list flag. */
    static Map<String, Object> customerTrip(Store s, Store.TripDay td, Store.User u) {
        Store.Line line = s.line(td.trip.lineId);
        boolean requested = false;
        if (u != null)
            for (Store.Overbooking ob : s.overbookings.values())
                if (ob.tripDayId == td.id && ob.userId.equals(u.id) && "WAITING".equals(ob.status)) requested = true;
        int last = td.trip.stops.size() - 1;
        return o("id", String.valueOf(td.id), "date", td.date.format(Store.DATE),
                "startTime", td.start().toLocalTime().format(Store.TIME), "endTime", td.end().toLocalTime().format(Store.TIME),
                "price", String.valueOf(s.seatFare(td.trip, 0, last)), "passes", "1", "surgePrice", 0,
                "total_bookings", s.seatsTaken(td.id), "requested", requested, "bus", bus(td.trip.bus),
                "driverTrip", o("id", String.valueOf(td.id), "name", td.trip.driver, "category", line.name, "description", line.description));
    }

    /** BookingPass. */
    static Map<String, Object> pass(Store.Pass p) {
        return o("id", p.id, "bookingCode", p.code, "bookingPrice", String.valueOf(p.price), "chargeBy", p.chargeBy, "status", p.status);
    }

    /** Booking. */
    static Map<String, Object> booking(Store s, Store.Booking b) {
        Store.TripDay td = s.tripDay(String.valueOf(b.tripDayId));
        Store.User u = s.usersById.get(b.userId);
        int pi = td.indexOf(b.pickUpStopId), di = td.indexOf(b.dropOffStopId);
        Map<String, Object> pick = tripStop(s, td, pi), drop = tripStop(s, td, di);
        List<Object> passes = new ArrayList<>();
        for (Store.Pass p : b.passes) if ("ADDED".equals(p.status)) passes.add(pass(p));
        // the stops up to and with the pick-up stop, at most four, so the rider sees the bus coming
        List<Object> lastStops = new ArrayList<>();
        Map<String, Object> lastCrossed = null;
        for (int i = Math.max(0, pi - 3); i <= pi; i++) lastStops.add(tripStop(s, td, i));
        for (int i = 0; i < td.trip.stops.size(); i++)
            if (Store.now().isAfter(td.timeAt(i))) lastCrossed = tripStop(s, td, i);
        Store.Promo promo = s.promo(b.promoCode);
        double km = s.routeKm(td.trip, pi, di);
        int shown = b.activeAmount();
        return o("id", b.id, "customerTrip", customerTrip(s, td, u), "trip_Id", String.valueOf(td.id), "customerTripId", String.valueOf(td.id),
                "bookingPrice", String.valueOf(shown), "status", s.statusOf(b), "liveStatus", b.liveStatus,
                "pickUpStop", pick, "dropOffStop", drop, "pickUpStopId", b.pickUpStopId, "dropOffStopId", b.dropOffStopId,
                "pickupName", pick.get("name"), "dropoffName", drop.get("name"), "firstStop", tripStop(s, td, 0),
                "bookingPasses", passes, "seatCount", b.activeSeats(), "bookingCode", b.bookingCode, "chargeBy", b.chargeBy(),
                "promo", promo == null ? null : o("id", promo.id, "code", promo.code, "credits", promo.credits, "description", promo.description),
                "lastStopsList", lastStops, "lastCrossedStop", lastCrossed,
                "busColor", td.trip.bus.color, "busReg", td.trip.bus.numberPlate,
                "perKm", td.trip.perKm, "totalDistance", Store.kmText(km), "newUI", Boolean.parseBoolean(s.newUiOf(b.id)), "surgePrice", 0.0,
                "createdAt", b.createdAt, "rated", b.rated);
    }

    /** TripBooking: a trip on a date with the stops a rider would use. */
    static Map<String, Object> tripBooking(Store s, Store.TripDay td, int pi, int di, Store.User u, String pickWalk, String dropWalk) {
        Map<String, Object> pick = tripStop(s, td, pi), drop = tripStop(s, td, di);
        if (pickWalk != null) pick.put("walkingTime", pickWalk);
        if (dropWalk != null) drop.put("walkingTime", dropWalk);
        Map<String, Object> trip = customerTrip(s, td, u);
        return o("pickUp", pick, "dropOff", drop, "customerTrip", trip, "requested", trip.get("requested"));
    }

    /** WalletTransaction. */
    static Map<String, Object> txn(Store.Txn t) {
        return o("id", t.id, "amount", String.valueOf(t.amount), "previousCredit", String.valueOf(t.previousCredit),
                "updatedCredit", String.valueOf(t.updatedCredit), "type", t.type, "transactionType", t.transactionType,
                "description", t.description, "scheduleTime", t.scheduleTime, "dateTime", t.dateTime);
    }

    /** Area with its stops (as TripStops when a trip on a date is given). */
    static Map<String, Object> area(Store.Area a, List<Object> stops) {
        return o("id", a.id, "_id", a.id, "name", a.name, "label", a.name, "stops", stops);
    }

    /** PlaceSuggestion. */
    static Map<String, Object> place(Store.Place p) {
        return o("place_id", p.id, "_id", p.id, "main_text", p.name, "secondary_text", p.address,
                "description", p.name + ", " + p.address, "lat", p.lat, "lng", p.lng, "location", point(p.lat, p.lng, p.name, false));
    }

    static long millis(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
