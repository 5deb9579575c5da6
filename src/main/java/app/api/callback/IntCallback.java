/*
 * Callback that carries one int value, whose parameter is named index.
 */
package app.api.callback;

public interface IntCallback {
    void onValue(int index);
}
