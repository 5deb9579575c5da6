/*
 * Response whose data payload is a single payment order.
 */
package app.api.model;

public class PaymentConfigResponse extends BaseResponse {
    private PaymentOrder data;

    public PaymentOrder getData() {
        return data;
    }
}
