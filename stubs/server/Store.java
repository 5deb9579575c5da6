/*
 * Stand-in for the app's backend (which can't be had): the in-memory store of the backend
 * stand-in server, seeded from seed.json beside this file. Everything the endpoints answer is
 * read from or written to this store.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Seed data (cities, areas, zones, stops, lines, trip timetables, promos, packages, users, help
 * lists, content, places) and the state that requests change (accounts, tokens, OTPs, bookings,
 * booking requests, wallet, complaints, payments, trail points). Callers lock on the store.
 */
public class Store {

    // ---------------------------------------------------------------- seed shapes
    public static class City { public String id, name; }
    public static class Area { public String id, cityId, name; public double lat, lng; }
    public static class Zone { public String id, cityId, name, description; public List<String> areaIds = new ArrayList<>(); }
    public static class Stop { public String id, areaId, name, image; public double lat, lng; }
    public static class Line { public String id, zoneId, name, description; }
    public static class Bus { public String id, numberPlate, color, model; public int capacity; }
    public static class TripStopSeed { public String stopId; public int minutes; }
    /** A timetable entry: one bus on one line at one time on the given weekdays (1 = Monday). */
    public static class Trip {
        public int id; public String lineId, startTime, driver; public List<Integer> days = new ArrayList<>();
        public double perKm; public int minimumFare; public Bus bus; public List<TripStopSeed> stops = new ArrayList<>();
    }
    public static class Promo { public int id, credits; public String code, description; public boolean active; }
    public static class Pack { public int id, amount, passes; public String name; }
    public static class Gateway { public int id; public String name; }
    public static class Place { public String id, name, address, cityId; public double lat, lng; }
    public static class RouteVote { public String id, cityId, fromAreaId, toAreaId; public int likes; public List<String> likedBy = new ArrayList<>(); }
    public static class SeedBooking { public String userId, pickUpStopId, dropOffStopId; public int tripId, daysFromToday, seats; public boolean rated; }

    public static class User {
        public String id, fullName, contact, email, password, cityId, gender, dob, referralCode;
        public int credits, passes, usedPasses;
        public boolean verified, termsAccepted;
        public double[] home, work;
        public long createdAt = System.currentTimeMillis(), updatedAt = createdAt;
        public String fcm;
        public List<String> usedPromos = new ArrayList<>();
    }

    public static class Seed {
        public JsonObject settings;
        public List<City> cities; public List<Area> areas; public List<Zone> zones; public List<Stop> stops;
        public List<Line> lines; public List<Trip> trips; public List<Promo> promos; public List<Pack> packages;
        public List<Gateway> paymentGateways; public List<User> users; public List<SeedBooking> bookings;
        public JsonArray complaintCategories, complaintTypes, suggestionCategories, ratingCategories, notifications;
        public List<RouteVote> routeVotes; public Map<String, String> content; public List<Place> places;
    }

    // ---------------------------------------------------------------- state shapes
    public static class Pass { public int id, code, price; public String chargeBy, status = "ADDED"; }

    public static class Booking {
        public String id, userId, pickUpStopId, dropOffStopId, promoCode, status = "ADDED", liveStatus = "DEFAULT", weeklyGroup;
        public long tripDayId, createdAt = System.currentTimeMillis();
        public int perSeat, promoCredits, bookingCode;
        public boolean rated, checkedIn;
        public List<Pass> passes = new ArrayList<>();

        public int activeSeats() {
            int n = 0;
            for (Pass p : passes) if ("ADDED".equals(p.status)) n++;
            return n;
        }

        public int activeAmount() {
            int n = 0;
            for (Pass p : passes) if ("ADDED".equals(p.status) && "credits".equals(p.chargeBy)) n += p.price;
            return n;
        }

        public String chargeBy() {
            for (Pass p : passes) if ("credits".equals(p.chargeBy)) return "credits";
            return passes.isEmpty() ? "credits" : passes.get(0).chargeBy;
        }
    }

    public static class BookingRequest {
        public String id, userId, status = "REQUESTED", bookingId, oldBookingId, cancelledPassId, promo, newUI;
        public String pickUpStopId, dropOffStopId;
        public long tripDayId;
        public int seatCount;
        public List<LocalDate> dates; // weekly requests only
        public List<String> message = new ArrayList<>();
    }

    public static class Overbooking { public String id, userId, pickUpStopId, dropOffStopId, cityId, date, status = "WAITING"; public long tripDayId; public long createdAt = System.currentTimeMillis(); }

    public static class Txn {
        public String id, userId, type, transactionType, description, scheduleTime;
        public int amount, previousCredit, updatedCredit;
        public long dateTime = System.currentTimeMillis();
    }

    public static class Order { public String id, userId, gateway, status = "UNPAID"; public int packageId, amount; public long createdAt = System.currentTimeMillis(); }
    public static class Record { public String id, userId, kind; public Map<String, String> fields; public long createdAt = System.currentTimeMillis(); }
    public static class Point { public double lat, lng; public float bearing; public String stopId, stopName; public long time; }

    // ---------------------------------------------------------------- store
    public final Seed seed;
    /** The server's own base URL, which the stops' photo URLs start with. */
    String baseUrl = "";
    public final Map<String, User> usersById = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    /** Last code sent to each phone, for sign-up, login verification or password reset. */
    public final Map<String, String> otps = new HashMap<>();
    /** Phones that asked to sign up and have no account yet; true once the code was verified. */
    public final Map<String, Boolean> pendingSignups = new HashMap<>();
    public final Map<String, Booking> bookings = new LinkedHashMap<>();
    public final Map<String, BookingRequest> requests = new LinkedHashMap<>();
    public final Map<String, Overbooking> overbookings = new LinkedHashMap<>();
    public final List<Txn> txns = new ArrayList<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final List<Record> records = new ArrayList<>();
    public final Map<String, List<Point>> reportedTrail = new HashMap<>();
    public final Random random = new Random();
    private int nextId = 1000;

    public Store(Seed seed) {
        this.seed = seed;
        for (User u : seed.users) {
            usersById.put(u.id, u);
            if (u.credits > 0) { // the seed's balance came from one top-up ten days ago
                Txn t = new Txn();
                t.id = newId();
                t.userId = u.id;
                t.amount = t.updatedCredit = u.credits;
                t.type = "added";
                t.transactionType = "Wallet top-up";
                t.description = "Top-up";
                t.dateTime = System.currentTimeMillis() - 10L * 24 * 3600 * 1000;
                txns.add(t);
            }
        }
        for (SeedBooking sb : seed.bookings) seedBooking(sb);
    }

    public synchronized String newId() {
        return String.valueOf(++nextId);
    }

    // ---------------------------------------------------------------- seed file
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    /**
     * Reads the seed from the system property airlift.seed (a file), else stubs/server/seed.json
     * under the working directory, else beside the project that the built classes came from,
     * else server/seed.json on the class path.
     */
    public static Seed loadSeed() throws Exception {
        List<File> candidates = new ArrayList<>();
        String prop = System.getProperty("airlift.seed");
        if (prop != null) candidates.add(new File(prop));
        candidates.addAll(places("seed.json"));
        for (File f : candidates) {
            if (f.isFile()) {
                try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                    return new Gson().fromJson(r, Seed.class);
                }
            }
        }
        InputStream in = Store.class.getResourceAsStream("/server/seed.json");
        if (in == null) in = Store.class.getResourceAsStream("seed.json");
        if (in == null) throw new IllegalStateException("seed.json not found (looked at " + candidates + " and the class path)");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, Seed.class);
        }
    }

    /** Where a file of stubs/server may be: under the working directory, else beside the project of the built classes. */
    static List<File> places(String name) {
        List<File> candidates = new ArrayList<>();
        candidates.add(new File("stubs/server/" + name));
        try {
            URL where = Store.class.getProtectionDomain().getCodeSource().getLocation();
            File dir = new File(where.toURI());
            for (int i = 0; i < 4 && dir != null; i++, dir = dir.getParentFile())
                candidates.add(new File(dir, "stubs/server/" + name));
        } catch (Exception ignored) {
        }
        return candidates;
    }

    // ---------------------------------------------------------------- catalogue look-ups
    public City city(String id) {
        for (City c : seed.cities) if (c.id.equals(id)) return c;
        return null;
    }

    public Area area(String id) {
        for (Area a : seed.areas) if (a.id.equals(id)) return a;
        return null;
    }

    public Stop stop(String id) {
        for (Stop s : seed.stops) if (s.id.equals(id)) return s;
        return null;
    }

    public Line line(String id) {
        for (Line l : seed.lines) if (l.id.equals(id)) return l;
        return null;
    }

    public Zone zone(String id) {
        for (Zone z : seed.zones) if (z.id.equals(id)) return z;
        return null;
    }

    public Trip trip(int id) {
        for (Trip t : seed.trips) if (t.id == id) return t;
        return null;
    }

    public String cityOfLine(Line l) {
        Zone z = zone(l.zoneId);
        return z == null ? null : z.cityId;
    }

    public Promo promo(String code) {
        if (code == null) return null;
        for (Promo p : seed.promos) if (p.code.equalsIgnoreCase(code.trim())) return p;
        return null;
    }

    public Pack pack(int id) {
        for (Pack p : seed.packages) if (p.id == id) return p;
        return null;
    }

    public User userByContact(String contact) {
        String c = normalisePhone(contact);
        for (User u : usersById.values()) if (normalisePhone(u.contact).equals(c)) return u;
        return null;
    }

    public User userByEmail(String email) {
        for (User u : usersById.values()) if (u.email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    /** "03001234567", "3001234567" and "+923001234567" are one phone. */
    public static String normalisePhone(String p) {
        if (p == null) return "";
        String d = p.replaceAll("[^0-9]", "");
        if (d.startsWith("92") && d.length() == 12) d = d.substring(2);
        if (d.startsWith("0")) d = d.substring(1);
        return d;
    }

    public int setting(String name, int fallback) {
        JsonElement e = seed.settings.get(name);
        return e == null ? fallback : e.getAsInt();
    }

    public double settingD(String name, double fallback) {
        JsonElement e = seed.settings.get(name);
        return e == null ? fallback : e.getAsDouble();
    }

    // ---------------------------------------------------------------- trips on a date
    /** A trip on one date: its id is the timetable id times 100000 plus the epoch day. */
    public static class TripDay {
        public final long id; public final Trip trip; public final LocalDate date;
        TripDay(Trip trip, LocalDate date) { this.trip = trip; this.date = date; this.id = trip.id * 100000L + date.toEpochDay(); }

        public LocalDateTime timeAt(int stopIndex) {
            return LocalDateTime.of(date, LocalTime.parse(trip.startTime)).plusMinutes(trip.stops.get(stopIndex).minutes);
        }

        public LocalDateTime start() { return timeAt(0); }
        public LocalDateTime end() { return timeAt(trip.stops.size() - 1); }

        public int indexOf(String stopId) {
            for (int i = 0; i < trip.stops.size(); i++) if (trip.stops.get(i).stopId.equals(stopId)) return i;
            return -1;
        }
    }

    public boolean runsOn(Trip t, LocalDate d) {
        return t.days.contains(d.getDayOfWeek().getValue());
    }

    public TripDay tripDay(Trip t, LocalDate d) {
        return runsOn(t, d) ? new TripDay(t, d) : null;
    }

    /** The trip-on-a-date with this id, or null when the id names none. */
    public TripDay tripDay(String id) {
        try {
            long v = Long.parseLong(id.trim());
            Trip t = trip((int) (v / 100000L));
            if (t == null) return null;
            return tripDay(t, LocalDate.ofEpochDay(v % 100000L));
        } catch (Exception e) {
            return null;
        }
    }

    public static LocalDateTime now() {
        return LocalDateTime.now(ZoneId.systemDefault());
    }

    /** Accepts yyyy-MM-dd with or without zero padding; null when it isn't a date. */
    public static LocalDate parseDate(String s) {
        if (s == null) return null;
        try {
            String[] p = s.trim().split("-");
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2].substring(0, Math.min(2, p[2].length()))));
        } catch (Exception e) {
            return null;
        }
    }

    /** Accepts H:mm or H:mm:ss; null when it isn't a time. */
    public static LocalTime parseTime(String s) {
        if (s == null) return null;
        try {
            String[] p = s.trim().split(":");
            return LocalTime.of(Integer.parseInt(p[0]) % 24, Integer.parseInt(p[1]), p.length > 2 ? Integer.parseInt(p[2].substring(0, 2)) : 0);
        } catch (Exception e) {
            return null;
        }
    }

    public int seatsTaken(long tripDayId) {
        int n = 0;
        for (Booking b : bookings.values())
            if (b.tripDayId == tripDayId && "ADDED".equals(b.status)) n += b.activeSeats();
        return n;
    }

    public int seatsLeft(TripDay td) {
        return Math.max(0, td.trip.bus.capacity - seatsTaken(td.id));
    }

    // ---------------------------------------------------------------- distances and fares
    public static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** Road distance along the trip's stops from one stop index to another. */
    public double routeKm(Trip t, int from, int to) {
        double d = 0;
        for (int i = from; i < to; i++) {
            Stop a = stop(t.stops.get(i).stopId), b = stop(t.stops.get(i + 1).stopId);
            d += km(a.lat, a.lng, b.lat, b.lng);
        }
        return d;
    }

    /** Fare of one seat between two stops of the trip, in whole rupees. */
    public int seatFare(Trip t, int from, int to) {
        return (int) Math.max(t.minimumFare, Math.round(routeKm(t, from, to) * t.perKm));
    }

    public static String kmText(double km) {
        return String.format(java.util.Locale.ENGLISH, "%.1f km", km);
    }

    // ---------------------------------------------------------------- wallet
    public Txn addTxn(User u, int amount, boolean credit, String title, String description, String scheduleTime) {
        Txn t = new Txn();
        t.id = newId();
        t.userId = u.id;
        t.previousCredit = u.credits;
        u.credits += credit ? amount : -amount;
        t.updatedCredit = u.credits;
        t.amount = amount;
        t.type = credit ? "added" : "deducted";
        t.transactionType = title;
        t.description = description;
        t.scheduleTime = scheduleTime;
        txns.add(t);
        return t;
    }

    public String issueToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    public String newOtp(String contact) {
        String code = String.format("%04d", random.nextInt(10000));
        otps.put(normalisePhone(contact), code);
        System.out.println("[backend stand-in] OTP for " + contact + ": " + code);
        return code;
    }

    public boolean checkOtp(String contact, String code) {
        String c = otps.get(normalisePhone(contact));
        return c != null && code != null && c.equals(code.trim());
    }

    // ---------------------------------------------------------------- bookings
    /** The "newUI" value (the app's galaxy flow) of the request that made this booking, or null. */
    public String newUiOf(String bookingId) {
        for (BookingRequest r : requests.values()) if (bookingId.equals(r.bookingId)) return r.newUI;
        return null;
    }

    public int newBookingCode() {
        return 1000 + random.nextInt(9000);
    }

    /**
     * Adds seats to a booking, charging each from the user's passes while they last, then from
     * the wallet at the seat fare (the first new seat bears the promo discount, if any).
     */
    public void addPasses(Booking b, User u, int seats, int perSeat, int promoCredits) {
        int code = b.passes.size();
        boolean promoUsed = false;
        for (int i = 0; i < seats; i++) {
            Pass p = new Pass();
            p.id = Integer.parseInt(newId());
            p.code = ++code;
            if (u.passes > 0) {
                u.passes--;
                u.usedPasses++;
                p.chargeBy = "passes";
                p.price = 0;
            } else {
                p.chargeBy = "credits";
                p.price = Math.max(0, perSeat - (promoUsed ? 0 : promoCredits));
                promoUsed = true;
            }
            b.passes.add(p);
        }
    }

    /** What adding these seats would cost from the wallet, after passes and promo. */
    public int walletCost(User u, int seats, int perSeat, int promoCredits) {
        int paidSeats = Math.max(0, seats - u.passes);
        if (paidSeats == 0) return 0;
        return Math.max(0, perSeat - promoCredits) + (paidSeats - 1) * perSeat;
    }

    /** Gives every active seat of the booking back: wallet amounts refunded, passes returned. */
    public void refund(Booking b, User u, String why) {
        int amount = 0;
        for (Pass p : b.passes) {
            if (!"ADDED".equals(p.status)) continue;
            p.status = "cancelled";
            if ("passes".equals(p.chargeBy)) {
                u.passes++;
                u.usedPasses--;
            } else amount += p.price;
        }
        if (amount > 0) addTxn(u, amount, true, "Refund", why, null);
    }

    /** A booking's status as of now: bookings whose ride has ended are completed. */
    public String statusOf(Booking b) {
        if ("ADDED".equals(b.status)) {
            TripDay td = tripDay(String.valueOf(b.tripDayId));
            if (td != null && now().isAfter(td.end())) b.status = "completed";
        }
        return b.status;
    }

    private void seedBooking(SeedBooking sb) {
        Trip t = trip(sb.tripId);
        User u = usersById.get(sb.userId);
        LocalDate d = LocalDate.now().plusDays(sb.daysFromToday);
        while (!runsOn(t, d)) d = d.minusDays(1);
        TripDay td = new TripDay(t, d);
        Booking b = new Booking();
        b.id = newId();
        b.userId = u.id;
        b.tripDayId = td.id;
        b.pickUpStopId = sb.pickUpStopId;
        b.dropOffStopId = sb.dropOffStopId;
        b.perSeat = seatFare(t, td.indexOf(sb.pickUpStopId), td.indexOf(sb.dropOffStopId));
        b.bookingCode = newBookingCode();
        b.rated = sb.rated;
        b.createdAt = td.start().minusDays(1).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        addPasses(b, u, sb.seats, b.perSeat, 0);
        Txn top = addTxn(u, b.activeAmount(), false, "Ride booked", "Booking " + b.id + " on " + td.date.format(DATE), td.start().toLocalTime().format(TIME));
        top.dateTime = b.createdAt;
        bookings.put(b.id, b);
    }
}
