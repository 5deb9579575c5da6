package app.api.model2;

import app.api.model.BaseResponse;

/**
 * Extends BaseResponse, so it also carries BaseResponse's own fields.
 */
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
