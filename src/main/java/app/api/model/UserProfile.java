/*
 * Serializable user profile holding identity, contact details, credits, passes, saved home and
 * work locations, city and app settings. Several getters are aliases: getPhone for contact,
 * getAppConfig for setting, getUnratedBookingId for booking, and isTermsAccepted for
 * termsAndConditionsAccepted. Callers can change only the city and the full name.
 */
package app.api.model;

import java.io.Serializable;

public class UserProfile implements Serializable {
    private String _id;
    private String email;
    private String verified;
    private String accessToken;
    private String status;
    private String fullName;
    private String usedPasses;
    private String cityId;
    private String isDeleted;
    private String verificationCode;
    private String referralCode;
    private String profilePic;
    private String socketId;
    private String id;
    private String token;
    private String updatedAt;



    private String contact;
    private String createdAt;

    private String urduName;
    private String hear;
    private String source;

    private StopPoint homeLocation;
    private StopPoint workLocation;

    private boolean isSundayAllowed;

    private CustomerPreference customerPreference;

    private String referralURL;

    private int credits;
    private String gender;
    private String dob;

    private SelectableItem city;

    private int availablePasses;
    /**
     * getBooking and getUnratedBookingId both read this field, so they always return the same
     * number.
     */
    private int booking;
    private AppConfig setting;

    private int passes;
    private String image;
    private String userType;

    public int getAvailablePasses() {
        return availablePasses;
    }

    /**
     * Replaces only the city object; cityId keeps its earlier value, and getCity and getCityId
     * read their fields separately.
     */
    public void setCity(SelectableItem city) {
        this.city = city;
    }
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public int getBooking() {
        return booking;
    }

    public SelectableItem getCity() {
        return city;
    }

    public String getCityId() {
        return cityId;
    }

    public String getContact() {
        return contact;
    }

    public int getCredits() {
        return credits;
    }

    public String getEmail() {
        return email;
    }

    public String getFullName() {
        return fullName;
    }

    public StopPoint getHomeLocation() {
        return homeLocation;
    }

    /**
     * Returns id, which is a separate field from _id.
     */
    public String getId() {
        return id;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getReferralURL() {
        return referralURL;
    }

    public AppConfig getSetting() {
        return setting;
    }

    public String getToken() {
        // Returns token; accessToken is a separate field that this class does not expose.
        return token;
    }

    public StopPoint getWorkLocation() {
        return workLocation;
    }

    public boolean isSundayAllowed() {
        return isSundayAllowed;
    }

    public boolean isTermsAndConditionsAccepted() {
        return termsAndConditionsAccepted;
    }

    /**
     * A primitive, so it reads false when no value was filled in; isTermsAndConditionsAccepted and
     * isTermsAccepted both read it.
     */
    private boolean termsAndConditionsAccepted;

    public AppConfig getAppConfig() {
        return setting;
    }

    public String getPhone() {
        return contact;
    }

    /**
     * The booking still waiting for a rating; 0 when there is none.
     */
    public int getUnratedBookingId() {
        return booking;
    }

    public boolean isTermsAccepted() {
        return termsAndConditionsAccepted;
    }

    /**
     * Home and work as saved through the home/work update.
     */
    public SavedPlaces getSavedPlaces() {
        // Makes a new SavedPlaces on every call from the current home and work location fields.
        return new SavedPlaces(homeLocation, workLocation);
    }

    public String getUserType() {
        return userType;
    }
}
