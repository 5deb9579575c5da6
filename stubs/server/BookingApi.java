/*
 * Stand-in for the app's backend (which can't be had): bookings. Booking requests (single, weekly,
 * change with oldBookingId, add seats, cancel one pass) that are REQUESTED until their first
 * status check, then ACCEPTED (seats taken, fare charged from the wallet) or REJECTED (full, no
 * balance, left); wait-list requests; booking detail, cancel (seats and fare given back),
 * check-in; upcoming, history (paged), own and rebooking lists; rating categories and ratings.
 */
package server;

import server.BackendServer.ApiError;
import server.BackendServer.Reply;
import server.BackendServer.Req;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Views.o;

class BookingApi {
    private final BackendServer server;
    private final Store s;

    BookingApi(BackendServer server) {
        this.server = server;
        this.s = server.store;
    }

    void register() {
        server.on("POST", "/api/bookingRequests", r -> newRequest(r, false));
        server.on("POST", "/api/bookingRequests/weekly", r -> newRequest(r, true));
        server.on("GET", "/api/bookingRequests/{id}", r -> {
            Store.User u = r.user();
            Store.BookingRequest req = s.requests.get(r.p("id"));
            if (req == null || !req.userId.equals(u.id)) throw new ApiError(404, "No such booking request");
            if ("REQUESTED".equals(req.status)) process(req);
            Map<String, Object> data = o("id", req.id, "booking_request_id", req.id, "bookingId", req.bookingId,
                    "status", req.status, "message", req.message,
                    "booking", req.bookingId == null ? null : Views.booking(s, s.bookings.get(req.bookingId)));
            return Reply.ok(data, req.message.isEmpty() ? "" : req.message.get(0));
        });

        server.on("POST", "/api/overbookings", r -> {
            Store.User u = r.user();
            Store.TripDay td = s.tripDay(r.need("customerTripId", "a ride"));
            if (td == null) throw new ApiError(404, "No such ride");
            for (Store.Overbooking ob : s.overbookings.values())
                if (ob.userId.equals(u.id) && ob.tripDayId == td.id && "WAITING".equals(ob.status))
                    throw new ApiError(409, "You are already on the waiting list for this ride");
            Store.Overbooking ob = new Store.Overbooking();
            ob.id = s.newId();
            ob.userId = u.id;
            ob.tripDayId = td.id;
            int pi = td.indexOf(String.valueOf(r.f("pickUpStopId")).trim()), di = td.indexOf(String.valueOf(r.f("dropOffStopId")).trim());
            if (pi < 0 || di <= pi) { // no stops named: the whole route
                pi = 0;
                di = td.trip.stops.size() - 1;
            }
            ob.pickUpStopId = td.trip.stops.get(pi).stopId;
            ob.dropOffStopId = td.trip.stops.get(di).stopId;
            ob.date = td.date.format(Store.DATE);
            ob.cityId = r.f("cityId");
            s.overbookings.put(ob.id, ob);
            return Reply.ok(o("id", ob.id), "You are on the waiting list. We will tell you when a seat is free.");
        });

        server.on("GET", "/api/overbookings/{id}", r -> {
            Store.User u = r.user();
            Store.Overbooking ob = s.overbookings.get(r.p("id"));
            if (ob == null || !ob.userId.equals(u.id)) throw new ApiError(404, "No such waiting-list request");
            Store.TripDay td = s.tripDay(String.valueOf(ob.tripDayId));
            return Reply.ok(Views.tripBooking(s, td, td.indexOf(ob.pickUpStopId), td.indexOf(ob.dropOffStopId), u, null, null), "");
        });

        server.on("GET", "/api/bookings/mine", r -> {
            Store.User u = r.user();
            List<Store.Booking> list = mine(u, null);
            list.sort(Comparator.comparingLong((Store.Booking b) -> b.tripDayId % 100000L).thenComparing(b -> b.createdAt).reversed());
            return Reply.ok(views(list), "");
        });

        server.on("GET", "/api/bookings/upcoming", r -> {
            Store.User u = r.user();
            List<Store.Booking> list = mine(u, true);
            list.sort(Comparator.comparing(this::pickUpTime));
            return Reply.ok(views(page(list, r.num("page", 1))), "");
        });

        server.on("GET", "/api/bookings/history", r -> {
            Store.User u = r.user();
            List<Store.Booking> list = mine(u, false);
            list.sort(Comparator.comparing(this::pickUpTime).reversed());
            int size = s.setting("pageSize", 10), page = Math.max(1, r.num("where[page]", r.num("page", 1)));
            Map<String, Object> data = o("data", views(page(list, page)), "page", page,
                    "totalPages", (list.size() + size - 1) / size, "count", list.size(), "limit", size);
            return Reply.ok(data, "");
        });

        server.on("GET", "/api/bookings/rebook", r -> {
            Store.User u = r.user();
            List<Store.Booking> past = mine(u, false);
            past.sort(Comparator.comparing(this::pickUpTime).reversed());
            Set<String> seen = new HashSet<>();
            List<Store.Booking> list = new ArrayList<>();
            for (Store.Booking b : past)
                if (list.size() < 5 && seen.add((b.tripDayId / 100000L) + "/" + b.pickUpStopId + "/" + b.dropOffStopId)) list.add(b);
            return Reply.ok(views(list), "");
        });

        server.on("GET", "/api/bookings/{id}", r -> Reply.ok(Views.booking(s, own(r)), ""));

        server.on("PUT", "/api/bookings/cancel/{id}", r -> {
            Store.Booking b = own(r);
            Store.User u = s.usersById.get(b.userId);
            String status = s.statusOf(b);
            if (!"ADDED".equals(status)) throw new ApiError(409, "This booking is already " + status);
            Store.TripDay td = s.tripDay(String.valueOf(b.tripDayId));
            if (Store.now().isAfter(td.timeAt(td.indexOf(b.pickUpStopId))))
                throw new ApiError(409, "The bus has already left your stop; this booking can't be cancelled");
            int amount = b.activeAmount();
            s.refund(b, u, "Booking " + b.id + " cancelled");
            b.status = "cancelled";
            offerFreedSeats(td);
            return Reply.ok(Views.booking(s, b), "Your booking was cancelled" + (amount > 0 ? ". Rs " + amount + " went back to your wallet." : "."));
        });

        server.on("POST", "/api/bookings/{id}/checkedIn", r -> {
            Store.Booking b = own(r);
            if (!"ADDED".equals(s.statusOf(b))) throw new ApiError(409, "This booking is " + b.status);
            Store.TripDay td = s.tripDay(String.valueOf(b.tripDayId));
            if (!td.date.equals(LocalDate.now())) throw new ApiError(409, "You can check in on the day of the ride");
            if (b.checkedIn) throw new ApiError(409, "You are already checked in");
            b.checkedIn = true;
            b.liveStatus = "CHECK_IN";
            return Reply.ok(Views.booking(s, b), "You are checked in. Have a good ride!");
        });

        server.on("GET", "/api/ratingCategories", r -> {
            r.user();
            List<Object> list = new ArrayList<>();
            for (com.google.gson.JsonElement e : s.seed.ratingCategories) {
                com.google.gson.JsonObject c = e.getAsJsonObject();
                List<Object> options = new ArrayList<>();
                for (com.google.gson.JsonElement oe : c.getAsJsonArray("options"))
                    options.add(o("id", oe.getAsJsonObject().get("id").getAsInt(), "text", oe.getAsJsonObject().get("text").getAsString(),
                            "ratingCategoryId", c.get("id").getAsInt()));
                list.add(o("id", c.get("id").getAsString(), "category", c.get("category").getAsString(), "ratingCategoryList", options));
            }
            return Reply.ok(list, "");
        });

        server.on("POST", "/api/ratings", r -> {
            Store.User u = r.user();
            Store.Booking b = s.bookings.get(r.need("booking", "the ride you rate"));
            if (b == null || !b.userId.equals(u.id)) throw new ApiError(404, "No such booking");
            if (b.rated) throw new ApiError(409, "You have already rated this ride");
            boolean notCompleted = "true".equalsIgnoreCase(r.f("rideNotCompleted"));
            int rating = r.num("rating", 0);
            if (!notCompleted && (rating < 1 || rating > 5)) throw new ApiError(400, "Give the ride 1 to 5 stars");
            b.rated = true;
            record(u, "rating", r, "booking", "rating", "category", "subcategory", "text", "rideNotCompleted");
            return Reply.ok(null, notCompleted ? "Sorry you missed your ride. We will look into it." : "Thank you for rating your ride");
        });
    }

    // ------------------------------------------------------------------ requests
    private Reply newRequest(Req r, boolean weekly) throws ApiError {
        Store.User u = r.user();
        Store.TripDay td = s.tripDay(r.need("customerTripId", "a ride"));
        if (td == null) throw new ApiError(404, "No such ride");
        int pi = td.indexOf(r.need("pickUpStopId", "a pick-up stop")), di = td.indexOf(r.need("dropOffStopId", "a drop-off stop"));
        if (pi < 0 || di < 0 || di <= pi) throw new ApiError(400, "Pick a pick-up stop and a later drop-off stop of this ride");
        String oldId = r.f("oldBookingId") != null && !r.f("oldBookingId").equals("null") ? r.f("oldBookingId") : r.q("oldId");
        Store.Booking old = oldId == null ? null : s.bookings.get(oldId.trim());
        if (oldId != null && (old == null || !old.userId.equals(u.id))) throw new ApiError(409, "The booking to change was not found");
        if (old != null && !"ADDED".equals(s.statusOf(old))) throw new ApiError(409, "That booking is already " + old.status);
        String cancelledPass = r.f("cancelledBookingPassId");
        int seats = r.num("seatCount", 1);
        int max = s.setting("bookingMax", 6);
        boolean cancellingPass = cancelledPass != null && old != null;
        if (seats > max || (seats < 1 && !cancellingPass)) throw new ApiError(400, "You can book 1 to " + max + " seats");
        Store.BookingRequest req = new Store.BookingRequest();
        if (weekly) {
            req.dates = new ArrayList<>();
            String dates = r.f("dates") == null ? "" : r.f("dates");
            for (String d : dates.split(",")) {
                LocalDate date = Store.parseDate(d.trim());
                if (date != null && !req.dates.contains(date)) req.dates.add(date);
            }
            if (req.dates.isEmpty()) throw new ApiError(400, "Pick the days of the week you ride");
            int gross = s.seatFare(td.trip, pi, di) * seats * req.dates.size();
            if (r.f("totalAmount") != null && r.num("totalAmount", gross) != gross)
                throw new ApiError(409, "The price is now Rs " + gross + ". Please check your booking again.");
        } else {
            if (Store.now().isAfter(td.timeAt(pi))) throw new ApiError(409, "This ride has already left your stop");
            if (old == null)
                for (Store.Booking b : s.bookings.values())
                    if (b.userId.equals(u.id) && b.tripDayId == td.id && "ADDED".equals(s.statusOf(b)))
                        throw new ApiError(409, "You already have a booking on this ride. Add seats from its boarding pass.");
        }
        req.id = s.newId();
        req.userId = u.id;
        req.tripDayId = td.id;
        req.pickUpStopId = td.trip.stops.get(pi).stopId;
        req.dropOffStopId = td.trip.stops.get(di).stopId;
        req.seatCount = seats;
        req.promo = r.f("promo");
        req.newUI = r.f("newUI");
        req.oldBookingId = old == null ? null : old.id;
        req.cancelledPassId = cancellingPass ? cancelledPass.trim() : null;
        s.requests.put(req.id, req);
        return Reply.ok(o("id", req.id, "booking_request_id", req.id, "status", req.status, "message", req.message),
                "Your booking request was sent");
    }

    private void process(Store.BookingRequest req) {
        Store.User u = s.usersById.get(req.userId);
        try {
            if (req.dates != null) processWeekly(req, u);
            else processSingle(req, u);
            req.status = "ACCEPTED";
        } catch (ApiError e) {
            req.status = "REJECTED";
            req.message.add(e.getMessage());
        }
    }

    private void processSingle(Store.BookingRequest req, Store.User u) throws ApiError {
        Store.TripDay td = s.tripDay(String.valueOf(req.tripDayId));
        int pi = td.indexOf(req.pickUpStopId), di = td.indexOf(req.dropOffStopId);
        if (Store.now().isAfter(td.timeAt(pi))) throw new ApiError(409, "This ride has already left your stop");
        Store.Booking old = req.oldBookingId == null ? null : s.bookings.get(req.oldBookingId);
        if (old != null && !"ADDED".equals(s.statusOf(old))) throw new ApiError(409, "That booking is already " + old.status);
        if (old != null && old.tripDayId == td.id && old.pickUpStopId.equals(req.pickUpStopId) && old.dropOffStopId.equals(req.dropOffStopId)) {
            changeSeats(req, u, td, old);
            return;
        }
        int freed = old != null && old.tripDayId == td.id ? old.activeSeats() : 0;
        if (s.seatsLeft(td) + freed < req.seatCount)
            throw new ApiError(409, s.seatsLeft(td) + freed == 0 ? "Sorry, this ride is full" : "Sorry, only " + (s.seatsLeft(td) + freed) + " seats are left on this ride");
        int fare = s.seatFare(td.trip, pi, di);
        Store.Promo promo = usablePromo(u, req.promo);
        int credits = promo == null ? 0 : promo.credits;
        int cost = s.walletCost(u, req.seatCount, fare, credits);
        int back = old == null ? 0 : old.activeAmount();
        if (u.credits + back < cost)
            throw new ApiError(402, "Your wallet has Rs " + u.credits + " and this ride costs Rs " + cost + ". Please top up.");
        if (old != null) {
            s.refund(old, u, "Booking " + old.id + " changed");
            old.status = "cancelled";
        }
        Store.Booking b = book(u, td, pi, di, req.seatCount, fare, promo, null);
        req.bookingId = b.id;
        req.message.add(old == null ? "Your seat is booked" : "Your booking was changed");
    }

    /** Adds or gives back seats on the same booking; a named pass is the one given back. */
    private void changeSeats(Store.BookingRequest req, Store.User u, Store.TripDay td, Store.Booking b) throws ApiError {
        int active = b.activeSeats();
        if (req.cancelledPassId != null) {
            Store.Pass pass = null;
            for (Store.Pass p : b.passes) if (String.valueOf(p.id).equals(req.cancelledPassId) && "ADDED".equals(p.status)) pass = p;
            if (pass == null) throw new ApiError(409, "That pass is not on this booking");
            cancelPass(b, u, pass);
        } else if (req.seatCount > active) {
            int add = req.seatCount - active;
            if (s.seatsLeft(td) < add) throw new ApiError(409, s.seatsLeft(td) == 0 ? "Sorry, this ride is full" : "Sorry, only " + s.seatsLeft(td) + " seats are left on this ride");
            int cost = s.walletCost(u, add, b.perSeat, 0);
            if (u.credits < cost) throw new ApiError(402, "Your wallet has Rs " + u.credits + " and the seats cost Rs " + cost + ". Please top up.");
            s.addPasses(b, u, add, b.perSeat, 0);
            if (cost > 0) s.addTxn(u, cost, false, "Seats added", "Booking " + b.id + ": " + add + " more seat(s)", td.timeAt(td.indexOf(b.pickUpStopId)).toLocalTime().format(Store.TIME));
            req.message.add(add + " seat(s) added to your booking");
            req.bookingId = b.id;
            return;
        } else {
            List<Store.Pass> live = new ArrayList<>();
            for (Store.Pass p : b.passes) if ("ADDED".equals(p.status)) live.add(p);
            for (int i = live.size() - 1; i >= Math.max(0, req.seatCount); i--) cancelPass(b, u, live.get(i));
        }
        if (b.activeSeats() == 0) b.status = "cancelled";
        offerFreedSeats(td);
        req.bookingId = b.id;
        req.message.add(b.activeSeats() == 0 ? "Your booking was cancelled" : "Your booking now has " + b.activeSeats() + " seat(s)");
    }

    private void cancelPass(Store.Booking b, Store.User u, Store.Pass p) {
        p.status = "cancelled";
        if ("passes".equals(p.chargeBy)) {
            u.passes++;
            u.usedPasses--;
        } else if (p.price > 0) s.addTxn(u, p.price, true, "Refund", "Booking " + b.id + ": pass " + p.code + " cancelled", null);
    }

    private void processWeekly(Store.BookingRequest req, Store.User u) throws ApiError {
        Store.TripDay first = s.tripDay(String.valueOf(req.tripDayId));
        int pi = first.indexOf(req.pickUpStopId), di = first.indexOf(req.dropOffStopId);
        int fare = s.seatFare(first.trip, pi, di);
        List<Store.TripDay> days = new ArrayList<>();
        for (LocalDate d : req.dates) {
            Store.TripDay td = s.tripDay(first.trip, d);
            if (td == null) throw new ApiError(409, "This ride does not run on " + d.format(Store.DATE));
            if (Store.now().isAfter(td.timeAt(pi))) throw new ApiError(409, "The ride on " + d.format(Store.DATE) + " has already left");
            if (s.seatsLeft(td) < req.seatCount) throw new ApiError(409, "Sorry, the ride on " + d.format(Store.DATE) + " is full");
            for (Store.Booking b : s.bookings.values())
                if (b.userId.equals(u.id) && b.tripDayId == td.id && "ADDED".equals(s.statusOf(b)) && !b.id.equals(req.oldBookingId))
                    throw new ApiError(409, "You already have a booking on " + d.format(Store.DATE));
            days.add(td);
        }
        Store.Booking old = req.oldBookingId == null ? null : s.bookings.get(req.oldBookingId);
        int cost = s.walletCost(u, req.seatCount * days.size(), fare, 0);
        int back = old == null ? 0 : old.activeAmount();
        if (u.credits + back < cost)
            throw new ApiError(402, "Your wallet has Rs " + u.credits + " and these rides cost Rs " + cost + ". Please top up.");
        if (old != null) {
            s.refund(old, u, "Booking " + old.id + " changed");
            old.status = "cancelled";
        }
        for (Store.TripDay td : days) {
            Store.Booking b = book(u, td, pi, di, req.seatCount, fare, null, req.id);
            if (req.bookingId == null) req.bookingId = b.id;
        }
        req.message.add(days.size() + " ride(s) booked for the week");
    }

    private Store.Promo usablePromo(Store.User u, String code) {
        Store.Promo p = s.promo(code);
        return p != null && p.active && !u.usedPromos.contains(p.code) ? p : null;
    }

    private Store.Booking book(Store.User u, Store.TripDay td, int pi, int di, int seats, int fare, Store.Promo promo, String weeklyGroup) {
        Store.Booking b = new Store.Booking();
        b.id = s.newId();
        b.userId = u.id;
        b.tripDayId = td.id;
        b.pickUpStopId = td.trip.stops.get(pi).stopId;
        b.dropOffStopId = td.trip.stops.get(di).stopId;
        b.perSeat = fare;
        b.bookingCode = s.newBookingCode();
        b.weeklyGroup = weeklyGroup;
        if (promo != null && u.passes < seats) {
            b.promoCode = promo.code;
            b.promoCredits = promo.credits;
            u.usedPromos.add(promo.code);
        }
        s.addPasses(b, u, seats, fare, b.promoCredits);
        int amount = 0;
        for (Store.Pass p : b.passes) if ("credits".equals(p.chargeBy)) amount += p.price;
        if (amount > 0)
            s.addTxn(u, amount, false, "Ride booked", "Booking " + b.id + " on " + td.date.format(Store.DATE), td.timeAt(pi).toLocalTime().format(Store.TIME));
        s.bookings.put(b.id, b);
        for (Store.Overbooking ob : s.overbookings.values())
            if (ob.userId.equals(u.id) && ob.tripDayId == td.id && "WAITING".equals(ob.status)) ob.status = "BOOKED";
        return b;
    }

    /** Seats freed on a ride go to its wait list, oldest request first (the push is the app's side). */
    private void offerFreedSeats(Store.TripDay td) {
        int left = s.seatsLeft(td);
        for (Store.Overbooking ob : s.overbookings.values()) {
            if (left <= 0) break;
            if (ob.tripDayId == td.id && "WAITING".equals(ob.status)) {
                ob.status = "OFFERED";
                left--;
                System.out.println("[backend stand-in] seat free for waiting-list request " + ob.id + " (user " + ob.userId + ")");
            }
        }
    }

    // ------------------------------------------------------------------ lists
    private Store.Booking own(Req r) throws ApiError {
        Store.User u = r.user();
        Store.Booking b = s.bookings.get(r.p("id"));
        if (b == null || !b.userId.equals(u.id)) throw new ApiError(404, "No such booking");
        return b;
    }

    /** The user's bookings: upcoming ones (ADDED), past ones (everything else), or all (null). */
    private List<Store.Booking> mine(Store.User u, Boolean upcoming) {
        List<Store.Booking> list = new ArrayList<>();
        for (Store.Booking b : s.bookings.values())
            if (b.userId.equals(u.id) && (upcoming == null || upcoming == "ADDED".equals(s.statusOf(b)))) list.add(b);
        return list;
    }

    private java.time.LocalDateTime pickUpTime(Store.Booking b) {
        Store.TripDay td = s.tripDay(String.valueOf(b.tripDayId));
        return td.timeAt(td.indexOf(b.pickUpStopId));
    }

    private List<Store.Booking> page(List<Store.Booking> list, int page) {
        int size = s.setting("pageSize", 10), from = (Math.max(1, page) - 1) * size;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
    }

    private List<Object> views(List<Store.Booking> list) {
        List<Object> out = new ArrayList<>();
        for (Store.Booking b : list) out.add(Views.booking(s, b));
        return out;
    }

    private void record(Store.User u, String kind, Req r, String... names) {
        Store.Record rec = new Store.Record();
        rec.id = s.newId();
        rec.userId = u.id;
        rec.kind = kind;
        rec.fields = new LinkedHashMap<>();
        for (String n : names) if (r.f(n) != null) rec.fields.put(n, r.f(n));
        s.records.add(rec);
        System.out.println("[backend stand-in] " + kind + " from user " + u.id + ": " + rec.fields);
    }
}
