/*
 * Response carrying a list of help topics as its data payload.
 */
package app.api.model;

import java.util.ArrayList;

public class HelpTopicsResponse extends BaseResponse {
    private ArrayList<HelpTopic> data;

    public ArrayList<HelpTopic> getData() {
        return data;
    }
}
