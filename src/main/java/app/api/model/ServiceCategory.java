/*
 * Serializable service category listing its issue subtypes; its text form is categoryName, and its
 * tag reads as an empty string when absent.
 */
package app.api.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceCategory implements Serializable {
    private int categoryId;
    private String categoryName;
    private String name;
    private String tag;

    private ArrayList<IssueSubType> subTypes;

    public ArrayList<IssueSubType> getSubTypes() {
        // Returns the list exactly as held, so callers get null when no subtypes were sent.
        return subTypes;
    }

    public String getTag() {
        return tag ==null?"": tag;
    }

    @Override
    public String toString() {
        return categoryName;
    }
}
