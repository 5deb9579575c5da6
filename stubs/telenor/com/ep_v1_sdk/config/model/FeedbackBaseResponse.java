// Stand-in for the Easypay payment SDK (telenor.com.ep_v1_sdk, on no registry): the gateway's answer
// to a feedback submission, parsed from JSON; status code "0" means accepted.
package telenor.com.ep_v1_sdk.config.model;

import java.io.Serializable;

public class FeedbackBaseResponse implements Serializable {
    private Status status;

    public Status getStatus() {
        return status;
    }
}
