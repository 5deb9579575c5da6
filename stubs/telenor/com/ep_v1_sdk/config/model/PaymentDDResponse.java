// Stand-in for the Easypay payment SDK (telenor.com.ep_v1_sdk, on no registry): the gateway's answer
// to a direct-debit payment confirmed by OTP; status code "0" means paid.
package telenor.com.ep_v1_sdk.config.model;

import java.io.Serializable;

public class PaymentDDResponse implements Serializable {
    private Status status;
    private Data data;

    public Status getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private String transactionId;

        public String getTransactionId() {
            return transactionId;
        }
    }
}
