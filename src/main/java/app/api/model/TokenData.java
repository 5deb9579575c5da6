/*
 * Extends BaseResponse with a token string and an associated UserProfile.
 */
package app.api.model;

public class TokenData extends BaseResponse {
    private String token;
    private UserProfile user;

    public String getToken() {
        return token;
    }

    public UserProfile getUser() {
        return user;
    }
}
