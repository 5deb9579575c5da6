package app.api.model;

/**
 * Holds app-wide settings. Unset ints read as 0 and unset booleans as false, so bookingMin and
 * bookingMax are both 0 until filled.
 */
public class AppConfig {
    private int id;
    private int androidVersion;
    private String promptTitle;
    private String promptDescription;
    private String imageUrl;
    private String promptRedirectUrl;
    private String promptHeading;
    private boolean showPrompt;
    private String contact;
    private String referralCredits;
    private String referralPasses;
    private String signupCredit;
    private int bookingMax;
    private int bookingMin;
    private int minimumFare;
    private boolean event;

    /**
     * An explicit no-argument constructor that does no setup of its own.
     */
    public AppConfig() {
    }

    public int getAndroidVersion() {
        return androidVersion;
    }

    public void setPromptDescription(String promptDescription) {
        this.promptDescription = promptDescription;
    }

    public int getBookingMax() {
        return bookingMax;
    }

    public void setPromptHeading(String promptHeading) {
        this.promptHeading = promptHeading;
    }

    public int getBookingMin() {
        return bookingMin;
    }

    public String getContact() {
        return contact;
    }

    public void setPromptRedirectUrl(String promptRedirectUrl) {
        this.promptRedirectUrl = promptRedirectUrl;
    }

    public void setPromptTitle(String promptTitle) {
        this.promptTitle = promptTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getMinimumFare() {
        return minimumFare;
    }

    public String getPromptDescription() {
        return promptDescription;
    }

    public String getPromptHeading() {
        return promptHeading;
    }

    public String getPromptRedirectUrl() {
        return promptRedirectUrl;
    }

    public String getPromptTitle() {
        return promptTitle;
    }

    public String getReferralCredits() {
        return referralCredits;
    }

    public String getReferralPasses() {
        return referralPasses;
    }

    /**
     * Only signupCredit is null-guarded and returns "". The other String getters may return null.
     */
    public String getSignupCredit() {
        if(signupCredit == null) return "";
        return signupCredit;
    }

    public boolean isShowPrompt() {
        return showPrompt;
    }
}
