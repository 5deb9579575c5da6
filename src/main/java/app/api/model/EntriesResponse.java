/*
 * Response carrying a list of fare entries as its data payload.
 */
package app.api.model;

import java.util.ArrayList;

public class EntriesResponse extends BaseResponse {
    private ArrayList<Fare> data;

    public ArrayList<Fare> getData() {
        return data;
    }
}
