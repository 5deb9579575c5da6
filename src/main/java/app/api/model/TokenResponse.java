/*
 * BaseResponse whose payload is a TokenData holding a token and a user.
 */
package app.api.model;

public class TokenResponse extends BaseResponse {
    private TokenData data;

    public TokenData getData() {
        return data;
    }
}
