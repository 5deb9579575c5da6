/*
 * Response whose data payload is a single fare breakdown.
 */
package app.api.model;

public class PriceQuoteResponse extends BaseResponse {

    private FareBreakdown data;

    public FareBreakdown getData() {
        return data;
    }
}
