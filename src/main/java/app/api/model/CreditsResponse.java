/*
 * Response carrying a list of named items, giving back an empty list when no data arrived.
 */
package app.api.model;

import java.util.ArrayList;

public class CreditsResponse extends BaseResponse {
    private ArrayList<NamedItem> data;

    public ArrayList<NamedItem> getData() {
        return data == null ? new ArrayList<>() : data;
    }
}
