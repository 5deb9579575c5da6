/*
 * Response carrying a list of issue categories as its data payload.
 */
package app.api.model;

import java.util.ArrayList;

public class IssueCategoriesResponse extends BaseResponse {
    private ArrayList<IssueCategory> data;

    public ArrayList<IssueCategory> getData() {
        return data;
    }
}
