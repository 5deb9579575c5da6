/*
 * Rating choice with an id and a text, and toString returns the text, so any code that prints the
 * object shows it. ratingCategoryId has no accessor.
 */
package app.api.model;

public class RatingOption {
    private String text;
    private int id;
    private int ratingCategoryId;

    public RatingOption(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
