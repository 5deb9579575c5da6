/*
 * BaseResponse whose payload is a single int, which is 0 when never set.
 */
package app.api.model;

public class CountResponse extends BaseResponse {
    private int data;

    public int getData() {
        return data;
    }
}
