/*
 * Fetches the user's notifications from the server one page at a time and shows them in a
 * RecyclerView. onCreate builds the list, adapter and scroll listener, then requests page 1 with
 * the progress dialog showing. The scroll listener raises page and requests the next page without
 * the dialog. Every answer comes back through PairCallback to onSuccess or onError, where each
 * page is appended to the notifications list given to the adapter, followed by
 * notifyDataSetChanged.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.NotificationAdapter;
import app.api.NetworkClient;
import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.model.Notification;
import app.api.model.NotificationResponse;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's notifications, a page at a time while the list scrolls. "Use code" on a promo
 * notification applies its promo code to the next price quotes and bookings.
 */
public class NotificationsListActivity extends AppCompatActivity implements PairCallback {

    /**
     * loadNotifications appends the page as a query parameter, so page 3 is requested as this URL
     * plus "?page=3".
     */
    static final String NOTIFICATIONS_URL = ApiUrls.API + "notifications";

    /**
     * Passed with every request and compared in onSuccess to tell which request has answered.
     */
    private static final Object notificationsTag = "notifications";
    Context context;
    Dialog progressDialog;
    SessionPrefs session;
    RecyclerView recyclerView;
    NotificationAdapter adapter;
    ArrayList<Notification> notifications;
    /**
     * page starts at 1 and is raised before each scroll-triggered load. It is never reset, so the
     * activity walks forward through the pages only.
     */
    int totalItemCount, visibleItemCount, firstVisibleItem, page = 1;
    /**
     * Endless-scroll state, as in TransactionActivity: a page is taken as arrived once the item
     * count grows past previousTotal, and the next one is asked for 10 items before the end.
     */
    private int previousTotal = 0;
    /**
     * Starting as true means scroll events before page 1 arrives request nothing, because the item
     * count is still 0 and cannot pass previousTotal.
     */
    private boolean loading = true;
    private int visibleThreshold = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        session = SessionPrefs.getInstance();
        progressDialog = AppUtils.createProgressDialog(context);
        notifications = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NotificationAdapter(notifications, notification -> {
            session.setPromoCode(notification.getPromo());
            AppUtils.showLongToast(getString(R.string.promo_code_applied, notification.getPromo()));
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Example: page 1 brings 10 items, so 10 > 0 sets previousTotal to 10 and frees
                // the listener to ask for more.
                if (loading && totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
                // Example: with 20 items, 6 rows on screen and row 4 first visible, 20 - 6 = 14 <=
                // 4 + 10, so the next page is requested.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    page++;
                    loadNotifications(false);
                    // Blocks further requests until the item count grows past previousTotal. An
                    // empty or failed page never grows it, so no more pages are requested after
                    // that.
                    loading = true;
                }
            }
        });
        // Only this first load shows the progress dialog. Later pages load while the list stays
        // usable.
        loadNotifications(true);
    }

    void loadNotifications(boolean showLoading) {
        if (showLoading)
            AppUtils.showDialogSafely(progressDialog);
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> headers = new HashMap<>();
        // The session's auth key goes out as the "auth" header on every page request.
        headers.put("auth", session.getAuthKey());
        networkClient.sendRequest(NOTIFICATIONS_URL + "?page=" + page, headers, notificationsTag, null, NotificationResponse.class);
    }

    @Override
    public void onSuccess(BaseResponse response, Object tag, Object extra) {
        // Dismissed on every answer, including pages that were loaded without showing the dialog.
        AppUtils.dismissSafely(progressDialog);
        try {
            if (tag.equals(notificationsTag)) {
                NotificationResponse notificationResponse = (NotificationResponse) response;
                // A page with no data or no list leaves the list unchanged, but the empty-state
                // text and the adapter are still refreshed below.
                if (notificationResponse.getData() != null && notificationResponse.getData().getNotifications() != null)
                    notifications.addAll(notificationResponse.getData().getNotifications());
                // Checks the list across all pages loaded so far, so the text shows only when
                // nothing has arrived at all.
                findViewById(R.id.tvNoRecord).setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(BaseResponse response, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        // Shown for every failed request, including later pages, and before the 401 check.
        AppUtils.showLongToast(response.getMessage());
        // 401 means the session was rejected: log out and start again at the splash screen.
        if (response.getCode() == 401) {
            session.setLoginStatus(false);
            // NEW_TASK together with CLEAR_TASK drops this screen and the rest of the back stack,
            // so the splash screen starts a fresh task.
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
