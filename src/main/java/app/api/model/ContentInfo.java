/*
 * Holds a single content string read from a response payload.
 */
package app.api.model;

public class ContentInfo {
    private String content;

    public String getContent() {
        return content;
    }
}
