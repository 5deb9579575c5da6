/*
 * BaseResponse carrying a list of TripRoute entries.
 */
package app.api.model;

import java.util.ArrayList;

public class TripRouteListResponse extends BaseResponse {

    private ArrayList<TripRoute> data;

    public ArrayList<TripRoute> getData() {
        return data;
    }
}
