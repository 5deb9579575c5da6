// Stand-in for the Easypay payment SDK (telenor.com.ep_v1_sdk, on no registry): the card gateway's
// (MPGS or MIGS) messages for a card payment.
package telenor.com.ep_v1_sdk.config.model;

import java.io.Serializable;

public class PaymentCCCardResponse implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private String mpgsMessage;
        private String migsMessage;

        public String getMpgsMessage() {
            return mpgsMessage;
        }

        public String getMigsMessage() {
            return migsMessage;
        }
    }
}
