/*
 * Stand-in for the app's backend (which can't be had): accounts. Phone look-up, OTP send and
 * verify, e-mail check, registration, login, forgot/reset/change password, log-out, profile read
 * and update, home/work places, cities.
 */
package server;

import server.BackendServer.ApiError;
import server.BackendServer.Reply;

import java.util.ArrayList;
import java.util.List;

import static server.Views.o;

class AccountApi {
    private final BackendServer server;
    private final Store s;

    AccountApi(BackendServer server) {
        this.server = server;
        this.s = server.store;
    }

    void register() {
        server.on("POST", "/api/signup", r -> {
            // the registration is sent to this same address; with its fields it is one
            if (r.f("password") != null && r.f("firstName") != null) return registerAccount(r);
            String contact = r.need("contact", "your mobile number");
            if (Store.normalisePhone(contact).length() != 10) throw new ApiError(400, "Enter a valid mobile number");
            Store.User u = s.userByContact(contact);
            if (u != null) {
                if (!u.verified) s.newOtp(contact);
                return Reply.ok(o("status", "2", "user", o("fullName", u.fullName, "verified", u.verified)),
                        u.verified ? "Welcome back, " + u.fullName : "We sent a code to " + contact);
            }
            String status = s.pendingSignups.containsKey(Store.normalisePhone(contact)) ? "1" : "0";
            s.pendingSignups.putIfAbsent(Store.normalisePhone(contact), false);
            s.newOtp(contact);
            return Reply.ok(o("status", status), "We sent a code to " + contact);
        });
        server.on("PUT", "/api/signup", this::registerAccount);

        server.on("POST", "/api/signup/verify/email", r -> {
            String email = r.need("email", "your email address");
            boolean exists = s.userByEmail(email) != null;
            return Reply.ok(o("isExist", exists), exists ? "This email address is already registered" : "");
        });

        server.on("POST", "/api/signup/resend/OTP", r -> {
            String contact = r.need("contact", "your mobile number");
            if (s.userByContact(contact) == null && !s.pendingSignups.containsKey(Store.normalisePhone(contact)))
                throw new ApiError(404, "Start again with your mobile number");
            s.newOtp(contact);
            return Reply.ok(null, "A new code was sent to " + contact);
        });

        server.on("POST", "/api/signup/verify/OTP", r -> {
            String contact = r.need("contact", "your mobile number");
            if (!s.checkOtp(contact, r.f("verificationCode"))) throw new ApiError(400, "The code is not right");
            s.otps.remove(Store.normalisePhone(contact));
            Store.User u = s.userByContact(contact);
            if (u != null) {
                u.verified = true;
                String token = s.issueToken(u);
                return Reply.ok(o("token", token, "user", Views.user(s, u, token)), "Your number is verified");
            }
            if (!s.pendingSignups.containsKey(Store.normalisePhone(contact))) throw new ApiError(404, "Start again with your mobile number");
            s.pendingSignups.put(Store.normalisePhone(contact), true);
            return Reply.ok(o(), "Your number is verified");
        });

        server.on("POST", "/api/login", r -> {
            String phone = r.need("username", "your mobile number");
            String password = r.need("password", "your password");
            Store.User u = s.userByContact(phone);
            if (u == null) throw new ApiError(404, "There is no account with this number");
            if (!u.password.equals(password)) throw new ApiError(400, "The password is not right");
            if (!u.verified) {
                s.newOtp(u.contact);
                throw new ApiError(204, "Please verify your number first", o("contact", u.contact, "id", u.id));
            }
            if (r.f("fcm") != null) u.fcm = r.f("fcm");
            String token = s.issueToken(u);
            return Reply.ok(Views.user(s, u, token), "Welcome back, " + u.fullName);
        });

        server.on("POST", "/api/password/forgot", r -> {
            String contact = r.need("contact", "your mobile number");
            Store.User u = s.userByContact(contact);
            if (u == null) throw new ApiError(404, "There is no account with this number");
            s.newOtp(u.contact);
            return Reply.ok(null, "We sent a reset code to " + u.contact);
        });

        server.on("POST", "/api/password/reset", r -> {
            String contact = r.need("contact", "your mobile number");
            Store.User u = s.userByContact(contact);
            if (u == null) throw new ApiError(404, "There is no account with this number");
            if (!s.checkOtp(contact, r.f("code"))) throw new ApiError(400, "The code is not right");
            String password = r.need("password", "a new password");
            if (password.length() < 4) throw new ApiError(400, "Password must be at least 4 characters");
            if (r.f("confirmPassword") != null && !password.equals(r.f("confirmPassword").trim()))
                throw new ApiError(400, "The passwords do not match");
            u.password = password;
            u.updatedAt = System.currentTimeMillis();
            s.otps.remove(Store.normalisePhone(contact));
            return Reply.ok(null, "Your password was changed. Please sign in.");
        });

        server.on("POST", "/api/password/change", r -> {
            Store.User u = r.user();
            if (!u.password.equals(r.f("oldPassword") == null ? "" : r.f("oldPassword").trim()))
                throw new ApiError(401, "Invalid old password");
            String password = r.need("newPassword", "a new password");
            if (password.length() < 4) throw new ApiError(400, "Password must be at least 4 characters");
            u.password = password;
            u.updatedAt = System.currentTimeMillis();
            return Reply.ok(null, "Your password was changed");
        });

        server.on("POST", "/api/logout", r -> {
            r.user();
            s.tokens.remove(r.header("auth").trim());
            return Reply.ok(null, "You are signed out");
        });

        server.on("GET", "/api/me", r -> {
            Store.User u = r.user();
            if (r.header("fcm") != null) u.fcm = r.header("fcm");
            return Reply.ok(Views.user(s, u, r.header("auth").trim()), "");
        });

        server.on("PUT", "/api/me", r -> {
            Store.User u = r.user();
            List<String> changed = new ArrayList<>();
            if (r.f("fullName") != null) {
                String name = r.need("fullName", "your name");
                u.fullName = name;
                changed.add("name");
            }
            if (r.f("cityId") != null) {
                if (s.city(r.f("cityId").trim()) == null) throw new ApiError(400, "Pick a city from the list");
                u.cityId = r.f("cityId").trim();
                changed.add("city");
            }
            if (r.f("termsAndConditionsAccepted") != null) {
                u.termsAccepted = Boolean.parseBoolean(r.f("termsAndConditionsAccepted").trim());
                changed.add("acceptance of the terms");
            }
            if (r.f("email") != null) {
                Store.User other = s.userByEmail(r.f("email"));
                if (other != null && other != u) throw new ApiError(409, "This email address is already registered");
                u.email = r.f("email").trim();
                changed.add("email");
            }
            if (changed.isEmpty()) throw new ApiError(400, "Nothing to update");
            u.updatedAt = System.currentTimeMillis();
            return Reply.ok(Views.user(s, u, r.header("auth").trim()), "Your " + String.join(", ", changed) + " " + (changed.size() > 1 ? "were" : "was") + " updated");
        });

        server.on("PUT", "/api/me/homeWork", r -> {
            Store.User u = r.user();
            u.home = new double[]{r.dbl("homeLat"), r.dbl("homeLng")};
            u.work = new double[]{r.dbl("workLat"), r.dbl("workLng")};
            if (r.f("city") != null && s.city(r.f("city").trim()) != null) u.cityId = r.f("city").trim();
            u.updatedAt = System.currentTimeMillis();
            return Reply.ok(Views.user(s, u, r.header("auth").trim()), "Your home and work places were saved");
        });

        server.on("GET", "/api/cities", r -> {
            List<Object> list = new ArrayList<>();
            for (Store.City c : s.seed.cities) list.add(Views.city(c));
            return Reply.ok(list, "");
        });
    }

    /** Registration: needs a phone verified by its code and a free e-mail address. */
    private Reply registerAccount(BackendServer.Req r) throws ApiError {
        String contact = r.need("contact", "your mobile number");
        if (s.userByContact(contact) != null) throw new ApiError(409, "This number is already registered. Please sign in.");
        if (!Boolean.TRUE.equals(s.pendingSignups.get(Store.normalisePhone(contact))))
            throw new ApiError(400, "Please verify your number first");
        String email = r.need("email", "your email address");
        if (s.userByEmail(email) != null) throw new ApiError(409, "This email address is already registered");
        String password = r.need("password", "a password");
        if (password.length() < 4) throw new ApiError(400, "Password must be at least 4 characters");
        String cityId = r.f("cityId") == null ? "" : r.f("cityId").trim();
        if (s.city(cityId) == null) throw new ApiError(400, "Please select your city");
        Store.User u = new Store.User();
        u.id = s.newId();
        u.fullName = (r.need("firstName", "your first name") + " " + (r.f("lastName") == null ? "" : r.f("lastName").trim())).trim();
        u.contact = contact;
        u.email = email;
        u.password = password;
        u.cityId = cityId;
        u.verified = true;
        u.fcm = r.f("fcm");
        u.referralCode = u.fullName.split(" ")[0].toUpperCase() + u.id;
        int signupCredit = s.setting("signupCredit", 0);
        s.usersById.put(u.id, u);
        if (signupCredit > 0) s.addTxn(u, signupCredit, true, "Sign-up bonus", "Welcome to the ride", null);
        s.pendingSignups.remove(Store.normalisePhone(contact));
        String token = s.issueToken(u);
        return Reply.ok(o("token", token, "user", Views.user(s, u, token)), "Welcome, " + u.fullName);
    }
}
