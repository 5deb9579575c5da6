// Stand-in for the Easypay payment SDK (telenor.com.ep_v1_sdk, on no registry): the order being paid
// at checkout.
package telenor.com.ep_v1_sdk.config.model;

import java.io.Serializable;

public class EPPaymentOrder implements Serializable {
    private final String orderId;
    private final String amount;

    public EPPaymentOrder(String orderId, String amount) {
        this.orderId = orderId;
        this.amount = amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getAmount() {
        return amount;
    }
}
