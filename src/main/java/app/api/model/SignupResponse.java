/*
 * Response wrapper exposing signup data alongside inherited base response fields.
 */
package app.api.model;

public class SignupResponse extends BaseResponse {

    private SignupData data;

    public SignupData getData() {
        return data;
    }
}
