/*
 * Stand-in for the app's backend (which can't be had): live tracking of the buses. The trail of a
 * trip over REST (/trail/<tripId> and /trail/<tripId>/latest) and a socket.io server (netty-socketio,
 * protocol v4 like the app's io.socket client 2.x) whose "/customers" namespace lets a rider join
 * the room "trip-<tripId>" and get "trip-location-<tripId>" events. Positions come from a driver
 * report (POST /trail/<tripId>, or BackendServer.reportLocation) or, when none came, from the
 * timetable: the bus moves between its stops at the times the trip gives.
 */
package server;

import com.corundumstudio.socketio.AuthorizationResult;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import server.BackendServer.ApiError;
import server.BackendServer.Reply;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static server.Views.o;

class LiveTracker {
    private final BackendServer server;
    private final Store s;
    private SocketIOServer io;
    private SocketIONamespace customers;
    private ScheduledExecutorService ticker;
    private int port;

    LiveTracker(BackendServer server) {
        this.server = server;
        this.s = server.store;
    }

    void register() {
        server.on("GET", "/trail/{tripId}/latest", r -> {
            r.user();
            Store.TripDay td = tripDay(r.p("tripId"));
            Store.Point p = latest(td);
            return Reply.ok(p == null ? new ArrayList<>() : List.of(view(p)), p == null ? "The bus has not left yet" : "");
        });

        server.on("GET", "/trail/{tripId}", r -> {
            Store.TripDay td = tripDay(r.p("tripId"));
            List<Object> list = new ArrayList<>();
            for (Store.Point p : trail(td)) list.add(view(p));
            return Reply.ok(list, "");
        });

        // the driver's report of where the bus is
        server.on("POST", "/trail/{tripId}", r -> {
            Store.TripDay td = tripDay(r.p("tripId"));
            Store.Point p = add(td, r.dbl("lat"), r.dbl("lng"), r.f("stopId"));
            emit(td, p);
            return Reply.ok(view(p), "");
        });
    }

    private Store.TripDay tripDay(String id) throws ApiError {
        Store.TripDay td = s.tripDay(id);
        if (td == null) throw new ApiError(404, "No such trip");
        return td;
    }

    // ------------------------------------------------------------------ socket.io
    /** Starts socket.io at this port, or at a free one when it is 0. */
    void start(int wanted) {
        RuntimeException last = null;
        for (int attempt = 0; attempt < 5; attempt++) {
            try (ServerSocket probe = new ServerSocket(wanted, 1, InetAddress.getLoopbackAddress())) {
                port = probe.getLocalPort();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Configuration c = new Configuration();
            c.setHostname("127.0.0.1");
            c.setPort(port);
            c.setBossThreads(1);
            c.setWorkerThreads(2);
            c.setAuthorizationListener(h -> {
                String token = h.getSingleUrlParam("auth");
                synchronized (s) {
                    return new AuthorizationResult(token != null && s.tokens.containsKey(token));
                }
            });
            SocketIOServer candidate = new SocketIOServer(c);
            customers = candidate.addNamespace("/customers");
            customers.addEventListener("room", String.class, (client, room, ack) -> {
                Store.TripDay td = room != null && room.startsWith("trip-") ? s.tripDay(room.substring(5)) : null;
                if (td == null) return;
                client.joinRoom(room);
                Store.Point p;
                synchronized (s) {
                    p = latest(td);
                }
                if (p != null) client.sendEvent("trip-location-" + td.id, view(p));
            });
            try {
                candidate.start();
                io = candidate;
                break;
            } catch (RuntimeException e) {
                last = e;
                candidate.stop();
            }
        }
        if (io == null) throw last;
        ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "backend-stand-in-live");
            t.setDaemon(true);
            return t;
        });
        long every = Long.getLong("airlift.liveTickMs", 5000L);
        ticker.scheduleAtFixedRate(this::tick, every, every, TimeUnit.MILLISECONDS);
    }

    void stop() {
        if (ticker != null) ticker.shutdownNow();
        if (io != null) io.stop();
    }

    int getPort() {
        return port;
    }

    /** Sends the timetable position to every trip room that has riders and no driver reports. */
    private void tick() {
        try {
            for (String room : customers.getBroadcastOperations().getClients().stream()
                    .flatMap(c -> c.getAllRooms().stream()).distinct().toList()) {
                if (!room.startsWith("trip-")) continue;
                Store.TripDay td = s.tripDay(room.substring(5));
                if (td == null) continue;
                Store.Point p;
                synchronized (s) {
                    if (s.reportedTrail.containsKey(String.valueOf(td.id))) continue;
                    p = scheduled(td, Store.now());
                }
                if (p != null) emit(td, p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void report(String tripId, double lat, double lng, String stopId) {
        Store.TripDay td = s.tripDay(tripId);
        if (td == null) throw new IllegalArgumentException("no trip " + tripId);
        Store.Point p;
        synchronized (s) {
            p = add(td, lat, lng, stopId);
        }
        emit(td, p);
    }

    private void emit(Store.TripDay td, Store.Point p) {
        if (customers != null) customers.getRoomOperations("trip-" + td.id).sendEvent("trip-location-" + td.id, view(p));
    }

    // ------------------------------------------------------------------ positions
    private Store.Point add(Store.TripDay td, double lat, double lng, String stopId) {
        List<Store.Point> trail = s.reportedTrail.computeIfAbsent(String.valueOf(td.id), k -> new ArrayList<>());
        Store.Point p = new Store.Point();
        p.lat = lat;
        p.lng = lng;
        p.time = System.currentTimeMillis();
        Store.Stop st = stopId == null ? null : s.stop(stopId.trim());
        if (st != null && td.indexOf(st.id) >= 0) {
            p.stopId = st.id;
            p.stopName = st.name;
        }
        if (!trail.isEmpty()) {
            Store.Point prev = trail.get(trail.size() - 1);
            p.bearing = bearing(prev.lat, prev.lng, lat, lng);
            if (p.stopId == null) { // still past the last stop it reported
                p.stopId = prev.stopId;
                p.stopName = prev.stopName;
            }
        }
        trail.add(p);
        return p;
    }

    private Store.Point latest(Store.TripDay td) {
        List<Store.Point> reported = s.reportedTrail.get(String.valueOf(td.id));
        if (reported != null && !reported.isEmpty()) return reported.get(reported.size() - 1);
        return scheduled(td, Store.now());
    }

    private List<Store.Point> trail(Store.TripDay td) {
        List<Store.Point> reported = s.reportedTrail.get(String.valueOf(td.id));
        if (reported != null) return reported;
        List<Store.Point> list = new ArrayList<>();
        LocalDateTime now = Store.now(), end = now.isBefore(td.end()) ? now : td.end();
        for (LocalDateTime t = td.start(); !t.isAfter(end); t = t.plusMinutes(1)) list.add(scheduled(td, t));
        return list;
    }

    /** Where the timetable puts the bus at a time: null before it leaves, its last stop after it ends. */
    private Store.Point scheduled(Store.TripDay td, LocalDateTime t) {
        if (t.isBefore(td.start())) return null;
        int n = td.trip.stops.size(), i = 0;
        while (i < n - 1 && !t.isBefore(td.timeAt(i + 1))) i++;
        Store.Stop a = s.stop(td.trip.stops.get(i).stopId), b = i < n - 1 ? s.stop(td.trip.stops.get(i + 1).stopId) : a;
        double f = 0;
        if (i < n - 1) {
            long span = java.time.Duration.between(td.timeAt(i), td.timeAt(i + 1)).getSeconds();
            f = span <= 0 ? 0 : java.time.Duration.between(td.timeAt(i), t).getSeconds() / (double) span;
        }
        Store.Point p = new Store.Point();
        p.lat = a.lat + (b.lat - a.lat) * f;
        p.lng = a.lng + (b.lng - a.lng) * f;
        p.bearing = a == b ? 0 : bearing(a.lat, a.lng, b.lat, b.lng);
        p.stopId = a.id;
        p.stopName = a.name;
        p.time = Views.millis(t);
        return p;
    }

    private static float bearing(double lat1, double lng1, double lat2, double lng2) {
        double y = Math.sin(Math.toRadians(lng2 - lng1)) * Math.cos(Math.toRadians(lat2));
        double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                - Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lng2 - lng1));
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    /** StopPoint. */
    private static Map<String, Object> view(Store.Point p) {
        return o("lat", p.lat, "lng", p.lng, "stopId", p.stopId, "stopName", p.stopName, "name", p.stopName,
                "bearing", p.bearing, "completed", false);
    }
}
