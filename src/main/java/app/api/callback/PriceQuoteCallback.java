package app.api.callback;

import app.api.model.PriceQuoteResponse;

/**
 * Hands one PriceQuoteResponse back to the caller through a single method.
 */
public interface PriceQuoteCallback {
    void onPriceQuote(PriceQuoteResponse priceQuoteResponse);
}
