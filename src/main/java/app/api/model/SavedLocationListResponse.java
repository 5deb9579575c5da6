/*
 * BaseResponse carrying a list of SavedLocation entries.
 */
package app.api.model;

import java.util.ArrayList;

public class SavedLocationListResponse extends BaseResponse {

    private ArrayList<SavedLocation> data;

    public ArrayList<SavedLocation> getData() {
        return data;
    }
}
