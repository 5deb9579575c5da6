/*
 * Callback that receives a chosen TripStop together with its integer position.
 */
package app.api.callback;

import app.api.model.TripStop;

public interface StopIndexListener {
    void onStopSelected(TripStop stop, int index);
}
