/*
 * Serializable vehicle with a plate, a color, a model and a seat capacity that defaults to 0.
 * getName returns the model, and getNumber and getNumberPlate return the same plate string.
 */
package app.api.model;

import java.io.Serializable;

public class Vehicle implements Serializable {

    private String id;
    private String numberPlate;
    private String color;
    private String model;
    private int capacity = 0;

    public int getCapacity() {
        return capacity;
    }

    public String getColor() {
        return color;
    }

    public String getNumberPlate() {
        return numberPlate;
    }

    public String getName() {
        return model;
    }

    public String getNumber() {
        return numberPlate;
    }
}
