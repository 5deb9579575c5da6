/*
 * Serializable pair of pickup and dropoff stop points, with no accessors.
 */
package app.api.model;

import java.io.Serializable;

public class CustomerPreference implements Serializable {
    private StopPoint pickup;
    private StopPoint dropoff;
}
