/*
 * BaseResponse wrapping a PagedBookingData, which itself holds the booking list.
 */
package app.api.model;

public class PagedBookingResponse extends BaseResponse {

    private PagedBookingData data;

    public PagedBookingData getData() {
        return data;
    }
}
