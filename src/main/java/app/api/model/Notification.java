/*
 * Notification entry with ids, a visibility window, a title, description, type, status, image,
 * promo and timestamps; only five of these fields have getters.
 */
package app.api.model;

public class Notification {

    private int id;
    private int cityId;
    private String visibleFrom;
    private String visibleTill;
    private String title;
    private String description;
    private String type;
    private String status;
    private String image;
    private String promo;
    private String createdAt;
    private String updatedAt;

    public String getDescription() {
        return description;
    }

    public String getImage() {
        // A missing image comes back as an empty string, while the other getters can return null.
        if (this.image == null) return "";
        return image;
    }

    public String getPromo() {
        return promo;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
