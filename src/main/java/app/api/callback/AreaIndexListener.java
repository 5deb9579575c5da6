/*
 * Callback that receives a chosen Area together with its integer position.
 */
package app.api.callback;

import app.api.model.Area;

public interface AreaIndexListener {
    void onAreaSelected(Area area, int index);
}
