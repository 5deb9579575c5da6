/*
 * BaseResponse whose payload is a list of Area objects, returned as stored.
 */
package app.api.model;

import java.util.ArrayList;

public class AreaListResponse extends BaseResponse {
    private ArrayList<Area> data;

    public ArrayList<Area> getData() {
        return data;
    }
}
