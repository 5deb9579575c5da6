/*
 * Callback that delivers a single SelectableItem to the implementing listener.
 */
package app.api.callback;

import app.api.model.SelectableItem;

public interface ModelCallback {
    public void onModel(SelectableItem item);
}
