/*
 * Response whose data payload is one content holder with its text.
 */
package app.api.model;

public class ContentResponse extends BaseResponse {
    private ContentInfo data;

    public ContentInfo getData() {
        return data;
    }
}
