/*
 * Serializable named item with a string id and a selection flag that callers can toggle; toString
 * returns the name, so a list of items shows their names.
 */
package app.api.model;

import java.io.Serializable;

public class SelectableItem implements Serializable {

    private String name;
    private String id;
    private boolean isSelected;

    public String getId() {
        return id;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public String toString() {
        return name;
    }
}
