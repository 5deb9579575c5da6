/*
 * Serializable area with an id, a name and its list of TripStop entries; label and _id are held
 * but have no getter, and getStops returns null when no list was set.
 */
package app.api.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Area implements Serializable {

    private String id;
    private String label;
    private String _id;
    private String name;

    private ArrayList<TripStop> stops;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<TripStop> getStops() {
        return stops;
    }
}
