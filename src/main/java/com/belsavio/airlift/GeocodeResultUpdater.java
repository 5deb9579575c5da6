/*
 * Runnable that shows a reverse-geocoding result in an address field, reading only the first
 * Address of the list. An empty list writes "Unnamed Road", and a locality that passes the city
 * check is also stored in the activity's cityFilter. Any exception in run is printed and
 * swallowed, so the field keeps its earlier text.
 */
package com.belsavio.airlift;

import android.location.Address;
import android.widget.EditText;

import java.util.List;

class GeocodeResultUpdater implements Runnable {
    final SelectPlaceActivity activity;
    final List addresses;
    final EditText addressField;

    GeocodeResultUpdater(SelectPlaceActivity activity, List addresses, EditText addressField) {
        this.activity = activity;
        this.addresses = addresses;
        this.addressField = addressField;
    }

    @Override
    public void run() {
        try {
            if (!addresses.isEmpty()) {

                if (addresses.size() > 0) {
                    String buildingNo = ((Address) addresses.get(0)).getFeatureName();
                    String city = ((Address) addresses.get(0)).getLocality();

                    // cityFilter changes only for Karachi or Lahore, compared
                    // case-insensitively. Any other city leaves the earlier value.
                    if (city != null && (city.equalsIgnoreCase("Karachi") || city.equalsIgnoreCase("Lahore"))) {
                        activity.cityFilter = city;
                    }

                    // Example: feature name "12" with locality "Lahore" gives "12 - Lahore"; a
                    // null feature name with a null locality gives "Unnamed Road".
                    addressField.setText(((buildingNo == null) ? "Unnamed Road" : buildingNo) + ((city != null) ? " - " + city : ""));
                }
            } else {
                addressField.setText("Unnamed Road");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
