// Stand-in for the Easypay payment SDK (telenor.com.ep_v1_sdk, on no registry): the gateway's
// status of a card transaction.
package telenor.com.ep_v1_sdk.config.model;

import java.io.Serializable;

public class CCTransactionStatusResponse implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private String transactionId;
        private String code;
        private String status;
        private String transactionNumber;
        private String amount;
        private String date;
        private String message;

        public String getTransactionId() {
            return transactionId;
        }

        public String getCode() {
            return code;
        }

        public String getStatus() {
            return status;
        }

        public String getTransactionNumber() {
            return transactionNumber;
        }

        public String getAmount() {
            return amount;
        }

        public String getDate() {
            return date;
        }

        public String getMessage() {
            return message;
        }
    }
}
