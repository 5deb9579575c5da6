/*
 * BaseResponse whose payload is one ExistenceResult.
 */
package app.api.model;

public class ExistenceResponse extends BaseResponse {
    private ExistenceResult data;

    public ExistenceResult getData() {
        return data;
    }
}
