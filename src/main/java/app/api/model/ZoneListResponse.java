package app.api.model;

import java.util.ArrayList;

/**
 * The payload list holds RatingCategory items; getData returns null when data was never set.
 */
public class ZoneListResponse extends BaseResponse {
    private ArrayList<RatingCategory> data;

    public ArrayList<RatingCategory> getData() {
        return data;
    }
}
