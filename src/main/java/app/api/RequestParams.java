package app.api;

import app.api.model.SignupValidator;
import app.api.model.StopPoint;

import com.belsavio.utils.SessionPrefs;

import java.util.HashMap;

public class RequestParams {

    /**
     * Used for getting parameters for Registration
     *
     * @param sessionPrefs SessionPrefs instance
     * @param deviceId     String Contains Device ID
     * @param data         SignupValidator Contains Signup data
     * @return HashMap<String, String> Map of Params
     */
    public static HashMap<String, String> registrationParams(SessionPrefs sessionPrefs, String deviceId, SignupValidator data) {
        // A new map per call, so callers can add or change keys without touching other requests.
        HashMap<String, String> params = new HashMap<>();
        // Prefixing "" turns a null into the text "null", so a missing value is sent as "null"
        // rather than left out; the same holds for every "" + below.
        params.put("deviceId", "" + deviceId);

        params.put("email", "" + data.getEmail());
        params.put("firstName", "" + data.getFirstName());
        params.put("lastName", "" + data.getLastName());
        params.put("contact", "" + data.getPhoneNumber());
        params.put("password", "" + data.getPassword());
        params.put("cityId", "" + data.getSelectedCityId());
        params.put("platform", "android");
        // sessionPrefs supplies only the FCM token; platform is always "android".
        params.put("fcm", "" + sessionPrefs.getFcmToken());
        return params;
    }

    /**
     * Used for getting parameters for Contact Only
     *
     * @param contact Contains Contact data
     * @return HashMap<String, String> Map of Params
     */
    public static HashMap<String, String> contactParams(String contact) {
        HashMap<String, String> params = new HashMap<>();
        params.put("contact", "" + contact);
        return params;
    }

    /**
     * Used for getting parameters for Email Only
     *
     * @param email Contains Email data
     * @return HashMap<String, String> Map of Params
     */
    public static HashMap<String, String> emailParams(String email) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", "" + email);
        return params;
    }

    /**
     * Used for getting parameters with Contact, Email, Code and Passwords
     *
     * @param contact         Contains Contact
     * @param email           Contains Email
     * @param code            Contains Code
     * @param password        Contains Password
     * @param confirmPassword Contains Confirm Password
     * @return HashMap<String, String> Map of Params
     */
    public static HashMap<String, String> signupParams(String contact, String email, String code, String password, String confirmPassword) {
        HashMap<String, String> params = new HashMap<>();
        params.put("contact", "" + contact);
        params.put("email", "" + email);
        params.put("code", "" + code);
        params.put("password", "" + password);
        params.put("confirmPassword", "" + confirmPassword);
        return params;
    }

    /**
     * Used for getting parameters for Verification
     *
     * @param contact          String Contains Contact
     * @param verificationCode String Contains Verification Code
     * @return HashMap<String, String> Map of Params
     */
    public static HashMap<String, String> verificationParams(String contact, String verificationCode) {
        HashMap<String, String> params = new HashMap<>();
        // Unlike the other fields, contact is stored as given, so a null stays a null value in the
        // map, which HashMap permits.
        params.put("contact", contact);
        params.put("verificationCode", "" + verificationCode);
        // Always sent as "1"; no argument controls it.
        params.put("isShiftLevelPricing", "1");
        return params;
    }

    /**
     * Used for getting parameters for a Campaign
     *
     * @param campaignId String Contains Campaign Id
     * @return HashMap<String, String> Map of Params
     */
    public static HashMap<String, String> campaignParams(String campaignId) {
        HashMap<String, String> params = new HashMap<>();
        // Stored as given; a null id becomes a null value, not the text "null".
        params.put("campaignId", campaignId);
        return params;
    }

    /**
     * Used for getting parameters for Contact and Platform
     *
     * @param contact String Contains Contact
     * @return HashMap<String, String> Map of Params
     */
    public static HashMap<String, String> contactPlatformParams(String contact) {
        HashMap<String, String> params = new HashMap<>();
        // Appending "" has the same effect as prefixing it: a null contact becomes "null".
        params.put("contact", contact + "");
        params.put("platform", "android");
        return params;
    }

    /**
     * Used for getting parameters for Trip
     *
     * @param pickupPoint  StopPoint Contains Pickup Location
     * @param dropoffPoint StopPoint Contains Dropoff Location
     * @param date         String Contains selected Pickup Date
     * @return HashMap<String, String> Map of Params
     */
    public static HashMap<String, String> tripParams(StopPoint pickupPoint, StopPoint dropoffPoint, String date) {
        HashMap<String, String> params = new HashMap<>();
        // Feedback is always sent empty for a trip.
        params.put("feedback", "");
        params.put("pickupLocationName", "" + pickupPoint.getName());
        params.put("dropOffLocationName", "" + dropoffPoint.getName());
        // Each coordinate goes out as the string its getter's value gives under concatenation,
        // with longitude and latitude under separate keys for each point.
        params.put("pickupLong", "" + pickupPoint.getLng());
        params.put("pickupLat", "" + pickupPoint.getLat());
        params.put("dropOffLong", "" + dropoffPoint.getLng());
        params.put("dropOffLat", "" + dropoffPoint.getLat());
        params.put("pickupTime", "" + date);
        return params;
    }

    public static HashMap<String, String> categoryParams(int categoryId, String feedback) {
        HashMap<String, String> params = new HashMap<>();
        // For example, categoryId 7 becomes "7"; feedback is stored as given, null included.
        params.put("categoryId", categoryId + "");
        params.put("feedback", feedback);
        return params;
    }
}
