/*
 * Response model exposing a user's full name and whether they are verified.
 */
package app.api.model;

public class User extends BaseResponse {

    private String fullName;

    private boolean verified;

    public String getFullName() {
        return fullName;
    }

    public boolean isVerified() {
        return verified;
    }
}
