/*
 * Listener with two separate notifications: a changed position and a changed total count.
 */
package app.api.callback;

public interface PageListener {
    void onIndexChanged(int index);
    void onCountChanged(int totalCount);
}
