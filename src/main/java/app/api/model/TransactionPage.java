/*
 * Serializable page of wallet transactions with paging counters; only the transaction list is
 * readable, and it can be null.
 */
package app.api.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TransactionPage implements Serializable {
    private int page;
    private int totalPages;
    private int limit;
    private int count;

    ArrayList<WalletTransaction> transactions;

    public ArrayList<WalletTransaction> getTransactions() {
        return transactions;
    }
}
