/*
 * Response whose data payload is a single token data object.
 */
package app.api.model;

public class DataResponse extends BaseResponse {
    private TokenData data;

    public TokenData getData() {
        return data;
    }
}
