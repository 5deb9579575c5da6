/*
 * Callback that delivers one String result to its implementer.
 */
package app.api.callback;

public interface StringListener {
    void onResult(String result);
}
