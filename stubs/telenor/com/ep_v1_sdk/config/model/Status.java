// Stand-in for the Easypay payment SDK (telenor.com.ep_v1_sdk, on no registry): the status part
// (code and message) of the gateway's responses.
package telenor.com.ep_v1_sdk.config.model;

import java.io.Serializable;

public class Status implements Serializable {
    private String code;
    private String message;

    public Status(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
