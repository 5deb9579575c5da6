/*
 * Stand-in for the app's backend (which can't be had): the catalogue. Zones, lines, trips by day
 * or week, pick-up and drop-off stops, areas, the search of trips near two points in a time
 * window, fare quotes (seat count, promo codes), weekly availability and prices, place search and
 * details over the seeded places, and the place history.
 */
package server;

import server.BackendServer.ApiError;
import server.BackendServer.Reply;
import server.BackendServer.Req;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static server.Views.o;

class RideApi {
    private final BackendServer server;
    private final Store s;

    RideApi(BackendServer server) {
        this.server = server;
        this.s = server.store;
    }

    void register() {
        server.on("GET", "/api/zones", r -> {
            Store.User u = r.user();
            String areaId = r.q("area") == null ? "" : r.q("area").trim();
            Store.Area area = s.area(areaId);
            List<Object> list = new ArrayList<>();
            for (Store.Zone z : s.seed.zones)
                if (area != null ? z.areaIds.contains(areaId) : z.cityId.equals(u.cityId))
                    list.add(o("id", z.id, "name", z.name, "description", z.description, "category", z.name));
            return Reply.ok(list, list.isEmpty() ? "No zones here yet" : "");
        });

        server.on("GET", "/api/zones/{id}/lines", r -> {
            r.user();
            if (s.zone(r.p("id")) == null) throw new ApiError(404, "No such zone");
            List<Object> list = new ArrayList<>();
            for (Store.Line l : s.seed.lines)
                if (l.zoneId.equals(r.p("id"))) list.add(o("id", l.id, "name", l.name, "description", l.description, "category", l.name));
            return Reply.ok(list, "");
        });

        server.on("GET", "/api/lines/{id}/customerTrips", r -> {
            Store.User u = r.user();
            Store.Line line = s.line(r.p("id"));
            if (line == null) throw new ApiError(404, "No such route");
            LocalDate date = Store.parseDate(r.q("where[date]"));
            if (date == null) date = LocalDate.now();
            boolean weekly = "true".equalsIgnoreCase(r.q("weekly"));
            List<Store.TripDay> days = new ArrayList<>();
            for (Store.Trip t : s.seed.trips) {
                if (!t.lineId.equals(line.id)) continue;
                for (int i = 0; i < (weekly ? 7 : 1); i++) {
                    Store.TripDay td = s.tripDay(t, date.plusDays(i));
                    if (td != null) {
                        days.add(td);
                        break; // a week is shown by its first ride
                    }
                }
            }
            days.sort((a, b) -> a.start().compareTo(b.start()));
            List<Object> list = new ArrayList<>();
            for (Store.TripDay td : days) list.add(Views.customerTrip(s, td, u));
            return Reply.ok(list, list.isEmpty() ? "No rides on this day" : "");
        });

        server.on("GET", "/api/customerTrips/{id}/pickupAreas", r -> {
            r.user();
            Store.TripDay td = tripDay(r.p("id"));
            int n = td.trip.stops.size();
            return Reply.ok(stopsByArea(td, 0, n - 2), "");
        });

        server.on("GET", "/api/customerTrips/{id}/dropoffAreas", r -> {
            r.user();
            Store.TripDay td = tripDay(r.p("id"));
            int from = td.indexOf(r.q("pickupStopId") == null ? "" : r.q("pickupStopId").trim());
            if (from < 0) throw new ApiError(400, "Pick a pick-up stop of this ride first");
            return Reply.ok(stopsByArea(td, from + 1, td.trip.stops.size() - 1), "");
        });

        server.on("GET", "/api/areas", r -> {
            Store.User u = r.user();
            String cityId = r.q("city") == null || s.city(r.q("city").trim()) == null ? u.cityId : r.q("city").trim();
            List<Object> list = new ArrayList<>();
            for (Store.Area a : s.seed.areas) if (a.cityId.equals(cityId)) list.add(Views.area(a, null));
            return Reply.ok(list, "");
        });

        server.on("POST", "/api/customerTrips/search", this::search);

        server.on("GET", "/api/price", r -> {
            Store.User u = r.user();
            Store.TripDay td = tripDay(r.q("customerTripId"));
            int[] ends = stops(td, r.q("pickUpStopId"), r.q("dropOffStopId"));
            int seats = Math.max(1, r.num("seatCount", 1));
            return Reply.ok(quote(u, td, ends[0], ends[1], seats, r.q("promo")), "");
        });

        server.on("GET", "/api/price/weekly", r -> {
            Store.User u = r.user();
            Store.TripDay first = tripDay(r.q("customerTripId"));
            int[] ends = stops(first, r.q("pickUpStopId"), r.q("dropOffStopId"));
            int fare = s.seatFare(first.trip, ends[0], ends[1]);
            List<Object> days = new ArrayList<>();
            for (Store.TripDay td : week(first)) {
                days.add(o("id", (int) td.id, "date", td.date.format(Store.DATE),
                        "availableSeats", Store.now().isBefore(td.timeAt(ends[0])) ? s.seatsLeft(td) : 0,
                        "perKmCredit", String.valueOf(td.trip.perKm), "bookingPrice", (float) fare,
                        "minimumFare", (float) td.trip.minimumFare, "surgePrice", "0"));
            }
            double km = s.routeKm(first.trip, ends[0], ends[1]);
            return Reply.ok(o("customerTrip", days, "customerCredits", (float) u.credits, "totalDistance", Store.kmText(km),
                    "direction", direction(first, ends[0], ends[1])), days.isEmpty() ? "No rides left this week" : "");
        });

        server.on("POST", "/api/places/history", r -> {
            Store.User u = r.user();
            Store.Record rec = new Store.Record();
            rec.id = s.newId();
            rec.userId = u.id;
            rec.kind = "placeHistory";
            rec.fields = new LinkedHashMap<>();
            rec.fields.put("name", r.need("name", "a place name"));
            rec.fields.put("lat", String.valueOf(r.dbl("lat")));
            rec.fields.put("lng", String.valueOf(r.dbl("lng")));
            rec.fields.put("cityId", r.f("cityId") == null || r.f("cityId").isEmpty() ? u.cityId : r.f("cityId"));
            s.records.removeIf(x -> x.userId.equals(u.id) && "placeHistory".equals(x.kind) && x.fields.get("name").equals(rec.fields.get("name")));
            s.records.add(rec);
            return Reply.ok(Views.savedPlace(rec), "Saved to your places");
        });

        server.on("GET", "/api/places/history", r -> {
            Store.User u = r.user();
            List<Object> list = new ArrayList<>();
            for (Store.Record rec : s.records)
                if (rec.userId.equals(u.id) && "placeHistory".equals(rec.kind)) list.add(0, Views.savedPlace(rec));
            return Reply.ok(list, "");
        });

        server.on("GET", "/api/v1/place/autocomplete", r -> {
            r.user();
            String text = r.q("input") != null ? r.q("input") : r.header("text");
            text = text == null ? "" : text.trim().toLowerCase(Locale.ENGLISH);
            String city = r.header("city");
            List<Object> list = new ArrayList<>();
            if (!text.isEmpty())
                for (Store.Place p : s.seed.places)
                    if ((city == null || city.isEmpty() || s.city(city) == null || p.cityId.equals(city))
                            && (p.name + " " + p.address).toLowerCase(Locale.ENGLISH).contains(text))
                        list.add(Views.place(p));
            return Reply.ok(list, list.isEmpty() ? "No places match" : "");
        });

        server.on("GET", "/api/v1/place/details/{id}", r -> {
            r.user();
            for (Store.Place p : s.seed.places) if (p.id.equals(r.p("id"))) return Reply.ok(Views.place(p), "");
            throw new ApiError(404, "No such place");
        });
    }

    private Store.TripDay tripDay(String id) throws ApiError {
        Store.TripDay td = id == null ? null : s.tripDay(id);
        if (td == null) throw new ApiError(404, "No such ride");
        return td;
    }

    /** Index of the pick-up and drop-off stops on the trip; 400 unless the pick-up comes first. */
    private int[] stops(Store.TripDay td, String pick, String drop) throws ApiError {
        int pi = td.indexOf(pick == null ? "" : pick.trim()), di = td.indexOf(drop == null ? "" : drop.trim());
        if (pi < 0 || di < 0) throw new ApiError(400, "Pick the pick-up and drop-off stops of this ride");
        if (di <= pi) throw new ApiError(400, "The drop-off stop must come after the pick-up stop");
        return new int[]{pi, di};
    }

    /** The rides of the trip's timetable entry from its date through the next six days, not yet left. */
    List<Store.TripDay> week(Store.TripDay first) {
        List<Store.TripDay> list = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            Store.TripDay td = s.tripDay(first.trip, first.date.plusDays(i));
            if (td != null && Store.now().isBefore(td.start())) list.add(td);
        }
        return list;
    }

    /** Areas in stop order, each with its stops of the trip between two stop indexes. */
    private List<Object> stopsByArea(Store.TripDay td, int from, int to) {
        Map<String, List<Object>> byArea = new LinkedHashMap<>();
        for (int i = from; i <= to; i++) {
            Store.Stop st = s.stop(td.trip.stops.get(i).stopId);
            byArea.computeIfAbsent(st.areaId, k -> new ArrayList<>()).add(Views.tripStop(s, td, i));
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : byArea.entrySet()) list.add(Views.area(s.area(e.getKey()), e.getValue()));
        return list;
    }

    /** FareBreakdown for seats between two stops, with passes and a promo code applied. */
    Map<String, Object> quote(Store.User u, Store.TripDay td, int pi, int di, int seats, String promoCode) {
        int fare = s.seatFare(td.trip, pi, di);
        String message = "";
        int promoCredits = 0;
        boolean promoValid = false;
        if (promoCode != null && !promoCode.trim().isEmpty()) {
            Store.Promo p = s.promo(promoCode);
            if (p == null || !p.active) message = "This promo code is not valid";
            else if (u.usedPromos.contains(p.code)) message = "You have already used " + p.code;
            else {
                promoValid = true;
                promoCredits = p.credits;
                message = p.code + " applied: Rs " + p.credits + " off";
            }
        }
        int passesUsed = Math.min(u.passes, seats);
        int total = s.walletCost(u, seats, fare, promoCredits);
        int withoutPromo = s.walletCost(u, seats, fare, 0);
        double km = s.routeKm(td.trip, pi, di);
        return o("bookingPrice", (float) fare, "minimumFare", (float) td.trip.minimumFare, "perKmCredit", String.valueOf(td.trip.perKm),
                "chargeForCredits", String.valueOf(total), "chargeForCreditsWithoutPromo", String.valueOf(withoutPromo),
                "chargeForPasses", String.valueOf(passesUsed), "seatsCharged", String.valueOf(seats),
                "availableSeats", s.seatsLeft(td), "isPromoValid", promoValid, "promoMessage", message, "promoCredits", promoCredits,
                "totalCharges", String.valueOf(total), "totalChargesWithoutPromo", String.valueOf(withoutPromo),
                "actualPriceBeforePromo", String.valueOf(withoutPromo), "totalDistance", Store.kmText(km), "surgePrice", "0",
                "direction", direction(td, pi, di));
    }

    /** The way between two stops of the trip, shaped as a directions answer with an encoded polyline. */
    Map<String, Object> direction(Store.TripDay td, int pi, int di) {
        List<double[]> pts = new ArrayList<>();
        for (int i = pi; i <= di; i++) {
            Store.Stop st = s.stop(td.trip.stops.get(i).stopId);
            pts.add(new double[]{st.lat, st.lng});
        }
        Store.Stop a = s.stop(td.trip.stops.get(pi).stopId), b = s.stop(td.trip.stops.get(di).stopId);
        double km = s.routeKm(td.trip, pi, di);
        int minutes = td.trip.stops.get(di).minutes - td.trip.stops.get(pi).minutes;
        Map<String, Object> leg = o("distance", o("text", Store.kmText(km), "value", Math.round(km * 1000)),
                "duration", o("text", minutes + " mins", "value", minutes * 60),
                "start_address", a.name, "end_address", b.name,
                "start_location", o("lat", a.lat, "lng", a.lng), "end_location", o("lat", b.lat, "lng", b.lng));
        return o("routes", List.of(o("legs", List.of(leg), "overview_polyline", o("points", encode(pts)))), "status", "OK");
    }

    /** Google's encoded polyline format. */
    static String encode(List<double[]> pts) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    /**
     * Trips with a stop near the pick-up point whose time there falls in the window, and a later
     * stop near the drop-off point, on the date (weekly: on the first day of the coming week the
     * trip runs).
     */
    private Reply search(Req r) throws ApiError {
        Store.User u = r.user();
        double pLat = r.dbl("pickUpLat"), pLng = r.dbl("pickUpLng"), dLat = r.dbl("dropOffLat"), dLng = r.dbl("dropOffLng");
        LocalDate date = Store.parseDate(r.f("date"));
        if (date == null) date = LocalDate.now();
        LocalTime from = Store.parseTime(r.f("startTimeFrom")), till = Store.parseTime(r.f("startTimeTill"));
        if (from == null) from = LocalTime.MIN;
        if (till == null) till = LocalTime.MAX;
        boolean weekly = "true".equalsIgnoreCase(r.q("weekly") != null ? r.q("weekly") : r.f("weekly"));
        double radius = s.settingD("searchRadiusKm", 2.5), speed = s.settingD("walkingSpeedKmh", 4.5);
        List<Object[]> found = new ArrayList<>();
        for (Store.Trip t : s.seed.trips) {
            Store.TripDay td = null;
            for (int i = 0; i < (weekly ? 7 : 1) && td == null; i++) td = s.tripDay(t, date.plusDays(i));
            if (td == null) continue;
            int pi = nearest(t, pLat, pLng, 0, t.stops.size() - 2, radius);
            if (pi < 0) continue;
            int di = nearest(t, dLat, dLng, pi + 1, t.stops.size() - 1, radius);
            if (di < 0) continue;
            LocalDateTime at = td.timeAt(pi);
            LocalTime atTime = at.toLocalTime();
            if (atTime.isBefore(from) || atTime.isAfter(till)) continue;
            Store.Stop ps = s.stop(t.stops.get(pi).stopId), ds = s.stop(t.stops.get(di).stopId);
            String pw = walk(Store.km(pLat, pLng, ps.lat, ps.lng), speed), dw = walk(Store.km(dLat, dLng, ds.lat, ds.lng), speed);
            found.add(new Object[]{at, Views.tripBooking(s, td, pi, di, u, pw, dw)});
        }
        found.sort((a, b) -> ((LocalDateTime) a[0]).compareTo((LocalDateTime) b[0]));
        List<Object> list = new ArrayList<>();
        for (Object[] f : found) list.add(f[1]);
        return Reply.ok(list, list.isEmpty() ? "No rides between these places at this time" : "");
    }

    private int nearest(Store.Trip t, double lat, double lng, int from, int to, double radius) {
        int best = -1;
        double bestKm = radius;
        for (int i = from; i <= to; i++) {
            Store.Stop st = s.stop(t.stops.get(i).stopId);
            double d = Store.km(lat, lng, st.lat, st.lng);
            if (d <= bestKm) {
                best = i;
                bestKm = d;
            }
        }
        return best;
    }

    private static String walk(double km, double speed) {
        int minutes = (int) Math.ceil(km / speed * 60);
        return minutes <= 1 ? "1 min" : minutes + " mins";
    }
}
