// Stand-in for the Easypay payment SDK (telenor.com.ep_v1_sdk, on no registry): the gateway's answer
// to a mobile-account, card or over-the-counter payment; status code "0000" means paid.
package telenor.com.ep_v1_sdk.config.model;

import java.io.Serializable;

public class PaymentBaseResponse implements Serializable {
    private Status status;
    private Data data;

    public PaymentBaseResponse(Status status, Data data) {
        this.status = status;
        this.data = data;
    }

    public Status getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private String transactionId;
        private String amount;
        private String date;
        private String paymentToken;
        private String tokenExpiry;
        private String orderId;

        public Data(String transactionId, String amount, String date, String orderId) {
            this.transactionId = transactionId;
            this.amount = amount;
            this.date = date;
            this.orderId = orderId;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public String getAmount() {
            return amount;
        }

        public String getDate() {
            return date;
        }

        public String getPaymentToken() {
            return paymentToken;
        }

        public String getTokenExpiry() {
            return tokenExpiry;
        }

        public String getOrderId() {
            return orderId;
        }
    }
}
