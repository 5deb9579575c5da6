/*
 * Serializable help topic whose name and helping text read as empty strings when absent; toString
 * returns the name, so a list of topics shows their names.
 */
package app.api.model;

import java.io.Serializable;

public class HelpTopic implements Serializable {
    private int id;
    private String name;
    private String status;
    private String helpingText;

    public String getHelpingText() {
        return helpingText==null?"":helpingText;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name==null?"":name;
    }

    @Override
    public String toString() {
        return getName();
    }
}
