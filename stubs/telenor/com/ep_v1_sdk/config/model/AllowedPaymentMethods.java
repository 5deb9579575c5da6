// Stand-in for the Easypay payment SDK (telenor.com.ep_v1_sdk, on no registry): the payment method
// chosen: "MA" (mobile account), "OTC" (over the counter), "CC" (card) or "DD" (direct debit).
package telenor.com.ep_v1_sdk.config.model;

import java.io.Serializable;

public class AllowedPaymentMethods implements Serializable {
    private final String paymentMethod;

    public AllowedPaymentMethods(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }
}
