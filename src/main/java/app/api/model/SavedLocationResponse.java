/*
 * BaseResponse whose payload is a single SavedLocation.
 */
package app.api.model;

public class SavedLocationResponse extends BaseResponse {

    private SavedLocation data;

    public SavedLocation getData() {
        return data;
    }
}
