/*
 * BaseResponse whose payload is a PaymentRequest with its payment fields.
 */
package app.api.model;

public class PaymentResponse extends BaseResponse {

    private PaymentRequest data;

    public PaymentRequest getData() {
        return data;
    }
}
