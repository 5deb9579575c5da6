/*
 * Serializable fare with an id, a name and an integer amount; the passes count is held but has no
 * getter.
 */
package app.api.model;

import java.io.Serializable;

public class Fare implements Serializable {

    private int id;
    private String name;
    private int amount;
    private int passes;

    public int getAmount() {
        return amount;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
