/*
 * Response whose data payload is one page of wallet transactions.
 */
package app.api.model;

public class TransactionPageResponse extends BaseResponse {
    private TransactionPage data;

    public TransactionPage getData() {
        return data;
    }
}
