/*
 * Response carrying a list of selectable items as its data payload.
 */
package app.api.model;

import java.util.ArrayList;

public class SelectableListResponse extends BaseResponse {
    ArrayList<SelectableItem> data;

    public ArrayList<SelectableItem> getData() {
        return data;
    }
}
