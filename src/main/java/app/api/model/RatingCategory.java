/*
 * Serializable rating category with an id, a label that serves as its text form, and a list of
 * rating options.
 */
package app.api.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RatingCategory implements Serializable {
    private String id;
    private String category;
    private ArrayList<RatingOption> ratingCategoryList;

    /**
     * Leaves the option list null, so getRatingCategoryList then returns a new empty list.
     */
    public RatingCategory(String id, String category) {
        this.id = id;
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public String getId() {
        return id;
    }

    public ArrayList<RatingOption> getRatingCategoryList() {
        // When the field is null, each call makes a fresh list, so items added to it are not kept.
        return ratingCategoryList !=null?ratingCategoryList:new ArrayList<>();
    }

    @Override
    public String toString() {
        return category;
    }
}
