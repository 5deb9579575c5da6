/*
 * Serializable single time string that starts as an empty string rather than null.
 */
package app.api.model;

import java.io.Serializable;

public class TimeSlot implements Serializable{
    private String time = "";

    public String getTime() {
        return time;
    }
}
