/*
 * Holds the backend endpoint strings as static constants, all built once when the class is first
 * loaded, next to a few mutable static flags shared across the app. Callers append an id, a path
 * tail or a query value to most constants. Many names alias one string, so editing a shared value
 * moves every alias with it.
 */
package com.belsavio.utils;

/**
 * Backend addresses and a few process-wide flags. Every address is built from the one base-URL
 * setting, BASE_URL (system property "airlift.baseUrl", loopback by default). Names that mean
 * the same endpoint share one value.
 */
public class ApiUrls {

    public static String BASE_URL = System.getProperty("airlift.baseUrl", "http://127.0.0.1:8080/");
    public static final String API = BASE_URL + "api/";

    // Flags
    public static final boolean debugMode = false;
    public static final boolean DEFAULT_WEEKLY = false;
    /**
     * These flags are not final and live only in memory, so each new process starts again from the
     * values written here.
     */
    public static boolean appLaunched = false;
    // Galaxy (map search) or classic (zone list): the home screen's mode, the flow a booking came
    // through, and the booking's "newUI" value.
    public static boolean isGalaxy = true;
    public static boolean fromShiftList = false;
    /**
     * Starts from DEFAULT_WEEKLY, which is false.
     */
    public static boolean weeklyEnabled = DEFAULT_WEEKLY;
    public static String userType;

    // Sign-up, sign-in and account
    public static final String SIGNUP_URL = API + "signup";
    public static final String SIGNUP_VERIFY_EMAIL_URL = API + "signup/verify/email";
    public static final String SIGNUP_RESEND_OTP_URL = API + "signup/resend/OTP";
    public static final String SIGNUP_VERIFY_OTP_URL = API + "signup/verify/OTP";
    public static final String LOGIN_URL = API + "login";
    public static final String FORGOT_PASSWORD_URL = API + "password/forgot";
    public static final String RESET_PASSWORD_URL = API + "password/reset";
    public static final String CHANGE_PASSWORD = API + "password/change";
    public static final String logoutUrl = API + "logout";
    public static final String USER_PROFILE = API + "me";
    public static final String userUrl = USER_PROFILE;
    public static final String ACCEPT_TERMS = USER_PROFILE;
    public static final String UPDATE_PROFILE = USER_PROFILE;
    public static final String UPDATE_CITY = USER_PROFILE;
    public static final String homeWorkUrl = API + "me/homeWork";
    public static final String CITIES = API + "cities";
    public static final String cities = CITIES;

    // Classic search: zones, lines, trips and their stops
    public static final String ZONES = API + "zones?area=";
    public static final String zoneBaseUrl = API + "zones/";
    public static final String routesUrl = API + "lines/";
    public static final String TRIPS_URL = API + "customerTrips/";
    public static final String pickupBaseUrl = TRIPS_URL;
    /**
     * Ends with a query key, so the caller appends the city value. For example, AREAS_BY_CITY_URL
     * + "5" gives ".../api/areas?city=5".
     */
    public static final String AREAS_BY_CITY_URL = API + "areas?city=";

    // Galaxy search and places
    public static final String NEW_SHIFT_URL = API + "customerTrips/search";
    /**
     * LocationPicker also fetches its saved-place history rows from this same address.
     */
    public static final String ADD_HISTORY_URL = API + "places/history";
    public static final String PLACE_AUTOCOMPLETE_URL = API + "v1/place/autocomplete";
    public static final String PLACE_DETAILS_URL = API + "v1/place/details/";

    // Prices
    public static final String PRICE_QUOTE = API + "price?customerTripId=";
    /**
     * These three alias PRICE_QUOTE, so each expects a customer trip id appended right after the
     * "=".
     */
    public static final String priceQuoteUrl = PRICE_QUOTE;
    public static final String promo_fare = PRICE_QUOTE;
    public static final String seatPriceUrl = PRICE_QUOTE;
    public static final String WEEKLY_PRICE_URL = API + "price/weekly?customerTripId=";
    /**
     * PRICE_URL points at the weekly quote, not at the single-ride quote above.
     */
    public static final String PRICE_URL = WEEKLY_PRICE_URL;

    // Booking requests and over-bookings
    public static final String bookingUrl = API + "bookingRequests";
    public static final String WEEKLY_BOOKING_URL = API + "bookingRequests/weekly";
    public static final String BOOKING_STATUS_URL = API + "bookingRequests/";
    public static final String checkRequestUrl = BOOKING_STATUS_URL;
    public static final String bookingStatusUrl = BOOKING_STATUS_URL;
    public static final String POST_OVERBOOKING_URL = API + "overbookings";
    public static final String overbookingUrl = POST_OVERBOOKING_URL;

    public static String getBookingUrl(String id) {
        return POST_OVERBOOKING_URL + "/" + id;
    }

    // Bookings (callers add "/id", "/cancel/id" or "/id/checkedIn")
    public static final String BOOKING = API + "bookings";
    public static final String BOOKING_DETAIL = BOOKING;
    public static final String BOOKING_DETAILS = BOOKING;
    public static final String BOOKING_URL = BOOKING;
    public static final String BOOKINGS_BASE_URL = BOOKING;
    public static final String ROUTE_BOOKING = BOOKING;
    public static final String BOOKING_CHECK_IN = BOOKING;
    public static final String MY_BOOKINGS_URL = API + "bookings/mine";
    public static final String UPCOMING_BOOKINGS_URL = API + "bookings/upcoming";
    /**
     * BOOKING_LIST is the upcoming list, while BOOKINGS further down is the history list. The two
     * names are easy to swap by mistake.
     */
    public static final String BOOKING_LIST = UPCOMING_BOOKINGS_URL;
    public static final String REBOOKINGS = API + "bookings/rebook";
    public static final String BOOKING_HISTORY_URL = API + "bookings/history";
    public static final String BOOKINGS = BOOKING_HISTORY_URL;

    // Live tracking
    public static final String LIVE_TRAIL_URL = BASE_URL + "trail/";
    /**
     * Uses the "airlift.liveUrl" property if it is set, otherwise BASE_URL. "customers" is
     * appended with no separator, so the property value needs a trailing slash.
     */
    public static final String LIVE_SOCKET_URL = System.getProperty("airlift.liveUrl", BASE_URL) + "customers";

    // Ratings, support, suggestions, content, route votes
    public static final String RATE_BOOKING = API + "ratings";
    public static final String RATING_CATEGORIES = API + "ratingCategories";
    public static final String complaint_categories = API + "complaintCategories";
    public static final String COMPLAINT = API + "complaints";
    public static final String problemListUrl = API + "complaintTypes";
    /**
     * Complaints are read and submitted at the same address.
     */
    public static final String problemSubmitUrl = COMPLAINT;
    public static final String suggestion_categories = API + "suggestionCategories";
    public static final String SUBMIT_SUGGESTION = API + "suggestions";
    public static final String CONTENT_URL = API + "content/how-it-works";
    public static final String ROUTES = API + "routes";
    public static final String ADD_ROUTE_URL = ROUTES;

    // Wallet and payments
    public static final String WALLET_TRANSACTIONS = API + "wallet/transactions";
    public static final String PAYMENT_GATEWAYS_URL = API + "paymentGateways";
    public static final String JAZZ_CASH_URL = API + "payments/jazzcash/";
    public static final String PAYMENT_CONFIG = API + "payments/easypaisa";
    /**
     * The caller appends the amount value to this query key.
     */
    public static final String CREATE_ORDER_URL = API + "payments/order?amount=";
    public static final String RECEIPT_URL = API + "payments/receipt";
}
