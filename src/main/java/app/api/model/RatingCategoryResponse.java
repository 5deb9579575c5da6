package app.api.model;

import java.util.ArrayList;

/**
 * The rating categories, each with its options; getData returns null when data was never set.
 */
public class RatingCategoryResponse extends BaseResponse {
    private ArrayList<RatingCategory> data;

    public ArrayList<RatingCategory> getData() {
        return data;
    }
}
