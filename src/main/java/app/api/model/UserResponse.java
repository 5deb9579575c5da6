/*
 * Serializable response whose data payload is the user profile.
 */
package app.api.model;

import java.io.Serializable;

public class UserResponse extends BaseResponse implements Serializable {
    private UserProfile data;

    public UserProfile getData() {
        return data;
    }
}
