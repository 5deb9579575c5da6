/*
 * Serializable trip details holding a distance, an untyped direction object, a credits value and a
 * list of AvailabilityInfo entries. getCustomerTrip and getAvailabilities return the same list.
 */
package app.api.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerTripInfo implements Serializable {

    private String totalDistance;
    private Object direction;
    private float customerCredits;
    private ArrayList<AvailabilityInfo> customerTrip;

    public ArrayList<AvailabilityInfo> getCustomerTrip() {
        return customerTrip;
    }

    public Object getDirection() {
        return direction;
    }

    public ArrayList<AvailabilityInfo> getAvailabilities() {
        return customerTrip;
    }
}
