/*
 * Turns the first entry of an address list into label text for a search view and records that
 * entry's locality on the activity. A non-empty list gives "feature - locality". An empty list
 * gives the fallback "Unnamed Road". Any exception is printed, and the query text is not changed.
 */
package com.belsavio.airlift;

import android.location.Address;

import androidx.appcompat.widget.SearchView;

import java.util.List;

class AddressLookupTask implements Runnable {
    final PickDropActivity activity;
    final List addresses;
    final SearchView searchView;

    AddressLookupTask(PickDropActivity activity, List addresses, SearchView searchView) {
        this.activity = activity;
        this.addresses = addresses;
        this.searchView = searchView;
    }

    @Override
    public void run() {
        try {
            if (!addresses.isEmpty()) {
                if (addresses.size() > 0) {
                    String addressLine = ((Address) (addresses.get(0))).getFeatureName();
                    // The locality is copied even when it is null, which replaces any earlier
                    // value.
                    activity.locality = ((Address) (addresses.get(0))).getLocality();
                    // cityName is only overwritten for these two localities, compared ignoring case.
                    // Otherwise it keeps its previous value.
                    if(activity.locality != null && (activity.locality.equalsIgnoreCase("Karachi") || activity.locality.equalsIgnoreCase("Lahore"))){
                        activity.cityName = activity.locality;
                    }
                    // Example: a null feature name with locality "Lahore" gives "Unnamed Road -
                    // Lahore". Passing false sets the text without submitting the query.
                    searchView.setQuery(
                            (addressLine == null ? "Unnamed Road" : addressLine) +
                                    (activity.locality != null ? " - " + activity.locality : "")
                            , false);
                }
            } else {
                searchView.setQuery("Unnamed Road", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
