/*
 * BaseResponse carrying a list of PlaceSuggestion objects.
 */
package app.api.model;

import java.util.ArrayList;

public class TripListResponse extends BaseResponse {
    private ArrayList<PlaceSuggestion> data;

    public ArrayList<PlaceSuggestion> getData() {
        return data;
    }
}
