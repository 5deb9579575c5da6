/*
 * Response carrying a list of stop points as its data payload.
 */
package app.api.model;

import java.util.ArrayList;

public class LocationsResponse extends BaseResponse {
    private ArrayList<StopPoint> data;

    public ArrayList<StopPoint> getData() {
        return data;
    }
}
