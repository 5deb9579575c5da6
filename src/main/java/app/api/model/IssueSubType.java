/*
 * Serializable issue subtype shown by its name; related entity name and tag read as empty strings
 * when absent.
 */
package app.api.model;

import java.io.Serializable;

public class IssueSubType implements Serializable {
    private String name;
    private int id;
    private String helpingText;
    private String relatedEntityName;
    private String tag;

    public String getHelpingText() {
        return helpingText;
    }

    /**
     * Only mutator here; a null set through it still reads as an empty string through getTag.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRelatedEntityName() {
        return relatedEntityName==null?"":relatedEntityName;
    }
    public String getTag() {
        return tag==null?"":tag;
    }

    @Override
    public String toString() {
        return name;
    }
}
