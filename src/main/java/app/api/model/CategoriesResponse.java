/*
 * Carries a list of service categories as the data payload of a response.
 */
package app.api.model;

import java.util.ArrayList;

public class CategoriesResponse extends BaseResponse {
    private ArrayList<ServiceCategory> data;


    public ArrayList<ServiceCategory> getData() {
        return data;
    }
}
