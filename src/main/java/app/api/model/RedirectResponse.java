/*
 * Response whose data payload is a single redirect holder.
 */
package app.api.model;

public class RedirectResponse extends BaseResponse {
    private RedirectInfo data;

    public RedirectInfo getData() {
        return data;
    }
}
