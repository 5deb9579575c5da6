package app.api.model2;

import app.api.model.BaseResponse;

public class SignupResponse extends BaseResponse {

    private SignupData data;

    /**
     * Returns null when the response carried no data.
     */
    public SignupData getData() {
        return data;
    }
}
