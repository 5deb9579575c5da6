/*
 * Item with a name and a numeric id; only the name is readable.
 */
package app.api.model;

public class NamedItem {
    private String name;
    private int id;

    public String getName() {
        return name;
    }
}
