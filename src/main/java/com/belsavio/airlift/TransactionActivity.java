/*
 * Lists wallet transactions page by page in a RecyclerView that loads more as the user scrolls.
 * onCreate requests page 1 with a progress dialog. The scroll listener increments page and
 * requests the next page silently when the end of the list comes near. onSuccess appends each
 * page's items to the list the adapter displays, and onError steps page back after a failed later
 * page. The page, loading and previousTotal fields are shared by the scroll listener,
 * loadTransactions and onError. Tapping a row opens a bottom sheet showing that transaction's
 * details.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.NetworkClient;
import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.model.TransactionPageResponse;
import app.api.model.WalletTransaction;

import adapters.TransactionAdapter;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class TransactionActivity extends AppCompatActivity implements PairCallback {
    /**
     * Sent with each page request and matched in onSuccess before the reply is cast to
     * TransactionPageResponse.
     */
    private static final Object transactionTag = "transaction";
    Context context;
    Dialog progressDialog;
    SessionPrefs session;
    RecyclerView recyclerView;
    TransactionAdapter adapter;
    /**
     * The same list object is given to the adapter, so items appended in onSuccess appear after
     * notifyDataSetChanged.
     */
    ArrayList<WalletTransaction> transactions;
    /**
     * page is the number sent in the "?page=" query and starts at 1. The other three are refreshed
     * on every scroll event.
     */
    int totalItemCount, visibleItemCount, firstVisibleItem, page = 1;
    /**
     * Item count recorded after the last page arrived. A larger count seen while scrolling means
     * the requested page has been added.
     */
    private int previousTotal = 0;
    /**
     * True from a page request until that page's items appear or it fails. This stops the same
     * page being requested twice.
     */
    private boolean loading = true;
    /**
     * How many items from the end of the list the first visible row may be before the next page is
     * requested.
     */
    private int visibleThreshold = 10;

    @Override
    public void onSuccess(BaseResponse apiResponse, Object tag, Object extra) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            if (tag.equals(transactionTag)) {
                TransactionPageResponse response = (TransactionPageResponse) apiResponse;
                transactions.addAll(response.getData().getTransactions());
                if (transactions.size() <= 0)
                    findViewById(R.id.tvNoRecord).setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a bottom sheet with the transaction's fields. The arrow points up when the type is
     * "added", compared without regard to case, and down for any other type.
     */
    public void showTransactionDetails(WalletTransaction transaction) {
        try {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
            View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_invoice_transaction, null, false);
            TextView titleView = sheetView.findViewById(R.id.tvTitle);
            titleView.setText("" + transaction.getTransactionType());
            TextView descriptionView = sheetView.findViewById(R.id.tvValue1);
            descriptionView.setText("" + transaction.getDescription());
            TextView amountView = sheetView.findViewById(R.id.tvValue2);
            amountView.setText("" + transaction.getAmount());
            TextView scheduleTime = sheetView.findViewById(R.id.tvValue3);
            scheduleTime.setText("" + transaction.getScheduleTime());
            TextView createdTime = sheetView.findViewById(R.id.tvTime);
            createdTime.setText("" + AppUtils.formatFullDateTime(transaction.getDateTime()));
            TextView typeView = sheetView.findViewById(R.id.tvText2);
            typeView.setText(transaction.getType() + ": ");

            ImageView arrowIcon = sheetView.findViewById(R.id.ivArrow);
            arrowIcon.setVisibility(View.VISIBLE);
            arrowIcon.setImageDrawable(transaction.getType().equalsIgnoreCase("added") ? context.getResources().getDrawable(R.drawable.ic_arrow_upward) : context.getResources().getDrawable(R.drawable.ic_arrow_downward));
            bottomSheetDialog.setContentView(sheetView);
            bottomSheetDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first load passes true and shows the dialog; later pages load without it. The
     * current page number is added to the URL as a query parameter.
     */
    void loadTransactions(boolean showLoading) {
        if (showLoading)
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();

        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> header = new HashMap<>();
        header.put("auth", session.getAuthKey());
        networkClient.sendRequest(ApiUrls.WALLET_TRANSACTIONS + "?page=" + page, header, transactionTag, null, TransactionPageResponse.class);
    }


    @Override
    public void onError(BaseResponse apiResponse, Object tag, Object extra) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        AppUtils.showLongToast(apiResponse.getMessage());
        // A later page that failed is asked for again on the next scroll.
        if (page > 1) {
            page--;
            loading = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppUtils.logFirebaseEvent(this, "TRANSACTION_SCREEN");
        context = this;
        transactions = new ArrayList<>();
        transactions.clear();
        progressDialog = AppUtils.createProgressDialog(context);
        session = SessionPrefs.getInstance();
        recyclerView = findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TransactionAdapter(transactions, new TransactionAdapter.TransactionClickListener() {
            @Override
            public void onTransactionSelected(WalletTransaction transaction) {
                showTransactionDetails(transaction);
            }
        });
        recyclerView.setAdapter(adapter);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    AppUtils.logError("TAG", "End of list");
                    page++;
                    loadTransactions(false);
                    // loading is set straight after the request, so further scroll events wait
                    // until the item count grows past previousTotal.
                    loading = true;
                }

            }
        });

        loadTransactions(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
