package app.api.model;

/**
 * Extends BaseResponse while also being nested as data inside TokenResponse.
 */
public class TokenData extends BaseResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
