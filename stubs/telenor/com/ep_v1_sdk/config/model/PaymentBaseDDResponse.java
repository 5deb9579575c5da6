// Stand-in for the Easypay payment SDK (telenor.com.ep_v1_sdk, on no registry): the gateway's answer
// to a direct-debit payment without OTP; status code "0" means paid.
package telenor.com.ep_v1_sdk.config.model;

import java.io.Serializable;

public class PaymentBaseDDResponse implements Serializable {
    private Status status;
    private Data data;

    public Status getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private Transaction transaction;

        public Transaction getTransaction() {
            return transaction;
        }
    }

    public static class Transaction implements Serializable {
        private String transactionId;
        /** Epoch milliseconds, as text. */
        private String transactionDate;

        public String getTransactionId() {
            return transactionId;
        }

        public String getTransactionDate() {
            return transactionDate;
        }
    }
}
