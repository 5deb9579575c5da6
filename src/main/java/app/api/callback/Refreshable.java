/*
 * Single no-argument method, refresh, for objects that can be asked to refresh.
 */
package app.api.callback;

public interface Refreshable {
    void refresh();
}
