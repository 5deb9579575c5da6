/*
 * Carries app-wide settings: a version number, prompt texts and image, contact, referral and
 * signup credit values, booking limits, a minimum fare and several message texts. Most fields have
 * no setter, so they get their values from whatever fills the object rather than from these
 * methods. Many getters are second names over the same field. For example, getHeading,
 * getFullPageTitle, getFullPageMessage and getFullPageButtonRedirect read and write the prompt
 * fields, so a change made through one name shows through the other.
 */
package app.api.model;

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
    /**
     * Referral and signup amounts are kept as Strings, not numbers, so any arithmetic on them
     * needs parsing first.
     */
    private String referralCredits;
    private String referralPasses;
    private String signupCredit;
    private int bookingMax;
    private int bookingMin;
    private int minimumFare;
    private boolean event;
    private String referralMessage;
    private String ratingMessage;
    private String shareMessage;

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

    public String getSignupCredit() {
        // Only this getter turns null into an empty string; the other String getters return null
        // when the field is unset.
        if(signupCredit == null) return "";
        return signupCredit;
    }

    public boolean isShowPrompt() {
        return showPrompt;
    }

    public String getHeading() {
        return promptHeading;
    }

    public void setHeading(String heading) {
        this.promptHeading = heading;
    }

    public String getFullPageTitle() {
        return promptTitle;
    }

    public void setFullPageTitle(String title) {
        this.promptTitle = title;
    }

    public String getFullPageMessage() {
        return promptDescription;
    }

    public void setFullPageMessage(String message) {
        this.promptDescription = message;
    }

    /**
     * Unlike the other full-page aliases, this one has no matching setter, and it reads imageUrl,
     * which no method here sets.
     */
    public String getFullPageImage() {
        return imageUrl;
    }

    public String getFullPageButtonRedirect() {
        return promptRedirectUrl;
    }

    public void setFullPageButtonRedirect(String redirectUrl) {
        this.promptRedirectUrl = redirectUrl;
    }

    /**
     * Same flag as isShowPrompt; neither has a setter, so it stays false unless something outside
     * these methods sets it.
     */
    public boolean isFullPageEnabled() {
        return showPrompt;
    }

    /**
     * Returns androidVersion, the same value as getAndroidVersion.
     */
    public int getLatestVersionCode() {
        return androidVersion;
    }

    /**
     * Same value as getBookingMax; getBookingMin has no second name.
     */
    public int getRideLimit() {
        return bookingMax;
    }

    /**
     * Below the minimum fare a ride can't be paid from the balance, so it is both the low-balance
     * threshold and the minimum balance shown.
     */
    public int getLowBalanceThreshold() {
        return minimumFare;
    }

    /**
     * Reads the same minimumFare as getLowBalanceThreshold, under a separate name.
     */
    public int getMinimumBalance() {
        return minimumFare;
    }

    public String getReferralAmount() {
        return referralCredits;
    }

    public String getReferralMessage() {
        return referralMessage;
    }

    public String getRatingMessage() {
        return ratingMessage;
    }

    public String getShareMessage() {
        return shareMessage;
    }
}
