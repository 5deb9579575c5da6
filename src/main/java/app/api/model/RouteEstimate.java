/*
 * Serializable pair of a numeric calculated value and a duration string.
 */
package app.api.model;

import java.io.Serializable;

public class RouteEstimate implements Serializable {
    private double calculated;
    private String duration;
}
