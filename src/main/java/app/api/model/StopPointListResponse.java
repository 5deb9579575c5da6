/*
 * BaseResponse carrying a list of StopPoint entries.
 */
package app.api.model;

import java.util.ArrayList;

public class StopPointListResponse extends BaseResponse {

    private ArrayList<StopPoint> data;

    public ArrayList<StopPoint> getData() {
        return data;
    }
}
