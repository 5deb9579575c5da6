/*
 * Serializable response whose data payload is a single customer trip info object.
 */
package app.api.model;

import java.io.Serializable;

public class WeeklyPriceResponse extends BaseResponse implements Serializable {
    private CustomerTripInfo data;

    public CustomerTripInfo getData() {
        return data;
    }
}
