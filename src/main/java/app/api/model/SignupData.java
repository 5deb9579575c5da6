/*
 * Read-only holder pairing a signed-up user with a signup status, initially null.
 */
package app.api.model;

import com.belsavio.enums.SignupStatus;

public class SignupData {

    private User user;

    private SignupStatus status = null;

    public SignupStatus getStatus() {
        return status;
    }

    public User getUser() {
        return user;
    }
}
