/*
 * BaseResponse whose payload is a single PlaceSuggestion.
 */
package app.api.model;

public class SingleTripResponse extends BaseResponse {
    private PlaceSuggestion data;

    public PlaceSuggestion getData() {
        return data;
    }
}
