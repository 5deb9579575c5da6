/*
 * Builds and fills the panel. init inflates it into the container, adds four fixed rows and starts
 * an asynchronous history fetch, whose reply this class receives as the PairCallback. All rows
 * live in one list shared with the adapter, fixed rows first, so each change to the list is
 * followed by an adapter notification. init must run before insertHistoryItem or a reply arrives,
 * since both use the adapter it creates.
 */
package com.belsavio.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ai.belsavio.airlift.R;
import adapters.LocationHistoryAdapter;
import app.api.NetworkClient;
import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.model.SavedLocation;
import app.api.model.SavedLocationListResponse;

import com.belsavio.airlift.PickDropActivity;
import com.belsavio.enums.LocationType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The panel under the pick-up and drop-off fields: Home, Work, the current location and "set on
 * map" first, then the places searched before, newest first. A tap hands the row to the screen,
 * which fills the active field with it, and closes the panel.
 */
public class LocationPicker implements PairCallback {
    /**
     * The reply is matched to the request by this tag through equals.
     */
    private static final Object HISTORY_TAG = "history";

    private final PickDropActivity activity;
    private final View container;
    private final ArrayList<SavedLocation> items = new ArrayList<>();
    private LocationHistoryAdapter adapter;
    /**
     * Equals 4 after init and marks where history rows begin in items.
     */
    private int fixedCount;

    public LocationPicker(PickDropActivity activity, View container) {
        this.activity = activity;
        this.container = container;
    }

    public void init() {
        // The container must be a ViewGroup, because the panel is attached to it directly.
        View panel = LayoutInflater.from(activity).inflate(R.layout.view_location_picker, (ViewGroup) container, true);
        RecyclerView recyclerView = panel.findViewById(R.id.recyclerViewHistory);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        items.add(new SavedLocation(activity.getString(R.string.location_home), R.drawable.ic_location_home, LocationType.LOCATION_HOME));
        items.add(new SavedLocation(activity.getString(R.string.location_work), R.drawable.ic_location_work, LocationType.LOCATION_WORK));
        items.add(new SavedLocation(activity.getString(R.string.location_current), R.drawable.ic_location_current, LocationType.CURRENT_LOCATION));
        items.add(new SavedLocation(activity.getString(R.string.location_set_on_map), R.drawable.ic_location_map, LocationType.SET_LOCATION_MAP));
        fixedCount = items.size();

        // The adapter receives the same list object, so later additions to items show up after a
        // notification.
        adapter = new LocationHistoryAdapter(items, item -> onItemSelected((SavedLocation) item));
        recyclerView.setAdapter(adapter);

        loadHistory();
    }

    /**
     * Home, Work, current location and "set on map" each call their own action on the screen.
     * Every other row, such as a fetched or inserted place, is applied as a saved location.
     */
    private void onItemSelected(SavedLocation item) {
        switch (item.getLocationType()) {
            case LOCATION_HOME:
                activity.useHomeLocation();
                break;
            case LOCATION_WORK:
                activity.useWorkLocation();
                break;
            case CURRENT_LOCATION:
                activity.retryLocation();
                break;
            case SET_LOCATION_MAP:
                AppUtils.hideKeyboard(activity);
                activity.clearPickupMode();
                break;
            default:
                activity.applySavedLocation(item);
                break;
        }
        // The panel closes after every kind of pick.
        showHistory(false);
    }

    private void loadHistory() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", SessionPrefs.getInstance().getAuthKey());
        new NetworkClient(activity, this).sendRequest(ApiUrls.ADD_HISTORY_URL, headers, HISTORY_TAG, null, SavedLocationListResponse.class);
    }

    public void showHistory(boolean show) {
        container.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A place just searched goes to the top of the history rows.
     */
    public void insertHistoryItem(SavedLocation item) {
        // Index fixedCount puts the new place right below the four fixed rows, above older
        // history. For example, with 4 fixed rows it lands at index 4.
        items.add(fixedCount, item);
        adapter.notifyItemInserted(fixedCount);
    }

    @Override
    public void onSuccess(BaseResponse response, Object tag, Object extra) {
        if (tag.equals(HISTORY_TAG)) {
            ArrayList<SavedLocation> history = ((SavedLocationListResponse) response).getData();
            if (history != null) {
                // Fetched rows are appended at the end. A place inserted before the reply arrived
                // therefore stays above them.
                items.addAll(history);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onError(BaseResponse response, Object tag, Object extra) {
        // A failed fetch is only logged, and the panel keeps just the fixed rows.
        AppUtils.logError("History", "" + response.getMessage());
    }
}
