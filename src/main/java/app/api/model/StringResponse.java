/*
 * Response whose data payload is a plain string.
 */
package app.api.model;

public class StringResponse extends BaseResponse {
    private String data;

    public String getData() {
        return data;
    }
}
