/*
 * User location with a name, a GeoCoordinates position, a location type and a drawable resource
 * id. getName and getLocationType return an empty string and HISTORY instead of null.
 */
package app.api.model;

import com.belsavio.enums.LocationType;

/**
 * Represents a user-saved location with associated metadata.
 * */
public class SavedLocation {

    private GeoCoordinates location;

    /**
     * Marked transient, so serializers that honor that modifier leave the resource id out.
     */
    transient int drawableImageResosurce = 0;
    LocationType locationType = LocationType.HISTORY;

    String name;

    /**
     * The constructor leaves location unset, so getLocation returns null for objects built this
     * way.
     */
    public SavedLocation(String name, int drawableImageResource, LocationType locationType) {
        this.name = name;
        this.drawableImageResosurce = drawableImageResource;
        this.locationType = locationType;
    }

    public int getDrawableImageResosurce() {
        return drawableImageResosurce;
    }

    public GeoCoordinates getLocation() {
        return location;
    }

    public LocationType getLocationType() {
        if(this.locationType != null){
            return locationType;
        }
        return LocationType.HISTORY;
    }

    public String getName() {
        if(this.name == null) return "";
        return name;
    }
}
