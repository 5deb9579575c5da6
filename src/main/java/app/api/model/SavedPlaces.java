package app.api.model;

import java.io.Serializable;

/**
 * The user's saved home and work places; either may be null.
 */
public class SavedPlaces implements Serializable {
    private StopPoint home;
    private StopPoint work;

    public SavedPlaces(StopPoint home, StopPoint work) {
        this.home = home;
        this.work = work;
    }

    public StopPoint getHome() {
        return home;
    }

    public StopPoint getWork() {
        return work;
    }
}
