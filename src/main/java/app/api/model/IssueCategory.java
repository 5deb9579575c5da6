/*
 * Serializable issue category whose text form is built from the category field, with a fixed
 * phrase in front while isAppendString stays true.
 */
package app.api.model;

import java.io.Serializable;

public class IssueCategory implements Serializable {
    private String name;
    private String description;
    private String category;
    private String id;
    private String content;

    public IssueCategory() {
    }

    /**
     * Sets only name and description; category, id and content stay null.
     */
    public IssueCategory(String name,String desc) {
        this.name = name;
        this.description = desc;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        if(isAppendString) {
            return "I have issue with " + category;
        }
        return category;
    }

    /**
     * Package-visible and true by default, so toString adds the phrase unless code in the same
     * package clears it.
     */
    boolean isAppendString = true;
}
