/*
 * Stand-in for the app's backend (which can't be had): help. Complaint categories with their
 * sub-types, complaints, live problem types and problem reports, suggestion topics and
 * suggestions, route votes, notifications and content pages.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import server.BackendServer.ApiError;
import server.BackendServer.Reply;
import server.BackendServer.Req;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Views.o;

class HelpApi {
    private final BackendServer server;
    private final Store s;

    HelpApi(BackendServer server) {
        this.server = server;
        this.s = server.store;
    }

    void register() {
        server.on("GET", "/api/complaintCategories", r -> {
            r.user();
            return Reply.ok(s.seed.complaintCategories, "");
        });

        server.on("POST", "/api/complaints", r -> {
            Store.User u = r.user();
            String type = r.need("complainTypeId", "what the complaint is about");
            JsonObject sub = null;
            for (JsonElement c : s.seed.complaintCategories)
                for (JsonElement st : c.getAsJsonObject().getAsJsonArray("subTypes"))
                    if (st.getAsJsonObject().get("id").getAsString().equals(type)) sub = st.getAsJsonObject();
            if (sub == null) throw new ApiError(400, "Pick what the complaint is about");
            checkRelated(u, r.f("relatedEntity"));
            Store.Record rec = record(u, "complaint", r, "complainTypeId", "complainText", "relatedEntity");
            return Reply.ok(o("id", rec.id), "Thank you. Your complaint number is " + rec.id + "; we will get back to you.");
        });

        server.on("GET", "/api/complaintTypes", r -> {
            r.user();
            String visibility = r.q("visibility");
            List<Object> list = new ArrayList<>();
            for (JsonElement e : s.seed.complaintTypes) {
                JsonObject t = e.getAsJsonObject();
                if (visibility == null || visibility.equals(t.get("visibility").getAsString()))
                    list.add(o("id", t.get("id").getAsString(), "name", t.get("name").getAsString(),
                            "description", t.get("description").getAsString(), "category", t.get("category").getAsString()));
            }
            return Reply.ok(list, "");
        });

        server.on("POST", "/api/complaints/{visibility}", r -> {
            Store.User u = r.user();
            String type = r.need("complainTypeId", "the problem");
            JsonObject found = null;
            for (JsonElement e : s.seed.complaintTypes)
                if (e.getAsJsonObject().get("id").getAsString().equals(type)
                        && e.getAsJsonObject().get("visibility").getAsString().equals(r.p("visibility"))) found = e.getAsJsonObject();
            if (found == null) throw new ApiError(400, "Pick the problem from the list");
            Store.Booking b = checkRelated(u, r.f("relatedEntity"));
            if (b != null && !"ADDED".equals(s.statusOf(b))) throw new ApiError(409, "This ride is already " + b.status);
            Store.Record rec = record(u, "problem", r, "complainTypeId", "relatedEntity");
            if (b != null) b.liveStatus = "REPORTED";
            return Reply.ok(o("id", rec.id), "We told the driver: " + found.get("name").getAsString());
        });

        server.on("GET", "/api/suggestionCategories", r -> {
            r.user();
            return Reply.ok(s.seed.suggestionCategories, "");
        });

        server.on("POST", "/api/suggestions", r -> {
            Store.User u = r.user();
            if (r.f("pickupLocationName") != null) { // a new route asked for
                r.need("pickupLocationName", "where you get on");
                r.need("dropOffLocationName", "where you get off");
                r.dbl("pickupLat");
                r.dbl("dropOffLat");
                Store.Record rec = record(u, "routeRequest", r, "pickupLocationName", "dropOffLocationName", "pickupLat", "pickupLong",
                        "dropOffLat", "dropOffLong", "pickupTime", "feedback");
                return Reply.ok(o("id", rec.id), "Thank you. We will tell you when a ride runs between these places.");
            }
            String category = r.need("categoryId", "a topic");
            boolean known = false;
            for (JsonElement e : s.seed.suggestionCategories)
                if (e.getAsJsonObject().get("id").getAsString().equals(category)) known = true;
            if (!known) throw new ApiError(400, "Pick a topic from the list");
            r.need("feedback", "your suggestion");
            Store.Record rec = record(u, "suggestion", r, "categoryId", "feedback");
            return Reply.ok(o("id", rec.id), "Thank you for your suggestion");
        });

        server.on("GET", "/api/content/{page}", r -> {
            r.user();
            String html = s.seed.content.get(r.p("page"));
            if (html == null) throw new ApiError(404, "No such page");
            return Reply.ok(o("content", html), "");
        });

        // the terms page that TermsAndConditionsScreen shows in its web view
        server.on("GET", "/terms", r -> Reply.raw("text/html; charset=utf-8", s.seed.content.get("terms")));

        // ImagePicker's upload (a multipart form with one "image" part): kept, answered with its URL
        server.on("POST", "/api/uploads", r -> {
            Store.User u = r.user();
            if (r.body == null || !r.body.contains("name=\"image\"")) throw new ApiError(400, "Choose an image to upload");
            Store.Record rec = record(u, "upload", r);
            rec.fields.put("size", String.valueOf(r.body.length()));
            return Reply.ok(server.getBaseUrl() + "uploads/" + rec.id + ".jpg", "Image uploaded");
        });

        server.on("GET", "/api/routes/likeCount", r -> {
            Store.User u = r.user();
            String city = r.q("city") == null || s.city(r.q("city").trim()) == null ? u.cityId : r.q("city").trim();
            List<Object> list = new ArrayList<>();
            for (Store.RouteVote v : s.seed.routeVotes)
                if (v.cityId.equals(city)) list.add(vote(v, u));
            return Reply.ok(list, "");
        });

        server.on("POST", "/api/routes/{id}/like", r -> {
            Store.User u = r.user();
            Store.RouteVote v = null;
            for (Store.RouteVote x : s.seed.routeVotes) if (x.id.equals(r.p("id"))) v = x;
            if (v == null) throw new ApiError(404, "No such route");
            boolean liked = !v.likedBy.remove(u.id);
            if (liked) v.likedBy.add(u.id);
            v.likes += liked ? 1 : -1;
            return Reply.ok(vote(v, u), liked ? "Thank you for your vote" : "Your vote was taken back");
        });

        server.on("POST", "/api/routes", r -> {
            Store.User u = r.user();
            Store.Area from = s.area(r.need("fromArea", "where you start")), to = s.area(r.need("toArea", "where you go"));
            if (from == null || to == null) throw new ApiError(400, "Pick both areas from the list");
            if (from == to) throw new ApiError(400, "Pick two different areas");
            for (Store.RouteVote v : s.seed.routeVotes)
                if (v.fromAreaId.equals(from.id) && v.toAreaId.equals(to.id)) {
                    if (v.likedBy.contains(u.id)) throw new ApiError(409, "You have already asked for this route");
                    v.likedBy.add(u.id);
                    v.likes++;
                    return Reply.ok(vote(v, u), "Others asked for this route too; your vote was added");
                }
            Store.RouteVote v = new Store.RouteVote();
            v.id = s.newId();
            v.cityId = from.cityId;
            v.fromAreaId = from.id;
            v.toAreaId = to.id;
            v.likes = 1;
            v.likedBy.add(u.id);
            s.seed.routeVotes.add(v);
            return Reply.ok(vote(v, u), "Thank you. Your route was added for votes.");
        });

        server.on("GET", "/api/notifications", r -> {
            Store.User u = r.user();
            List<Object> all = new ArrayList<>();
            for (JsonElement e : s.seed.notifications) {
                JsonObject n = e.getAsJsonObject();
                if (!String.valueOf(n.get("cityId").getAsInt()).equals(u.cityId)) continue;
                String day = LocalDate.now().plusDays(n.get("daysFromToday").getAsInt()).format(Store.DATE);
                all.add(o("id", n.get("id").getAsInt(), "cityId", n.get("cityId").getAsInt(), "title", n.get("title").getAsString(),
                        "description", n.get("description").getAsString(), "type", n.get("type").getAsString(), "status", "active",
                        "promo", n.has("promo") ? n.get("promo").getAsString() : null, "image", "",
                        "visibleFrom", day, "visibleTill", LocalDate.now().plusDays(7).format(Store.DATE), "createdAt", day, "updatedAt", day));
            }
            int size = s.setting("pageSize", 10), page = Math.max(1, r.num("page", 1)), from = (page - 1) * size;
            List<Object> list = from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
            return Reply.ok(o("notifications", list, "page", page, "totalPages", (all.size() + size - 1) / size,
                    "count", all.size(), "limit", size), "");
        });
    }

    /** TripRoute: like is 1 when this user voted for it, total_count all votes. */
    private Map<String, Object> vote(Store.RouteVote v, Store.User u) {
        Store.Area from = s.area(v.fromAreaId), to = s.area(v.toAreaId);
        return o("id", v.id, "fromArea", o("id", from.id, "name", from.name), "toArea", o("id", to.id, "name", to.name),
                "like", v.likedBy.contains(u.id) ? 1 : 0, "total_count", v.likes);
    }

    /** The booking a relatedEntity JSON names ({"BOOKING":{"id":…}}), checked to be the user's; null when none. */
    private Store.Booking checkRelated(Store.User u, String related) throws ApiError {
        if (related == null || related.trim().isEmpty()) return null;
        JsonObject o;
        try {
            o = JsonParser.parseString(related).getAsJsonObject();
        } catch (Exception e) {
            throw new ApiError(400, "relatedEntity is not JSON");
        }
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().equalsIgnoreCase("booking") || !e.getValue().isJsonObject()) continue;
            JsonElement id = e.getValue().getAsJsonObject().get("id");
            if (id == null || id.getAsString().isEmpty()) return null;
            Store.Booking b = s.bookings.get(id.getAsString());
            if (b == null || !b.userId.equals(u.id)) throw new ApiError(404, "No such booking");
            return b;
        }
        return null;
    }

    private Store.Record record(Store.User u, String kind, Req r, String... names) {
        Store.Record rec = new Store.Record();
        rec.id = s.newId();
        rec.userId = u.id;
        rec.kind = kind;
        rec.fields = new LinkedHashMap<>();
        for (String n : names) if (r.f(n) != null) rec.fields.put(n, r.f(n));
        s.records.add(rec);
        System.out.println("[backend stand-in] " + kind + " " + rec.id + " from user " + u.id + ": " + rec.fields);
        return rec;
    }
}
