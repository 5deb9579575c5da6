package app.api.model;

import java.util.ArrayList;

/**
 * The payload list holds the zones as IssueCategory items; getData returns null when data was
 * never set.
 */
public class ZoneListResponse extends BaseResponse {
    private ArrayList<IssueCategory> data;

    public ArrayList<IssueCategory> getData() {
        return data;
    }
}
