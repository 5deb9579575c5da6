package app.api.callback;

import app.api.model.PriceQuoteResponse;

/**
 * The value passed is a PriceQuoteResponse rather than a Vehicle.
 */
public interface VehicleCallback {
    void onVehicle(PriceQuoteResponse priceQuoteResponse);
}
