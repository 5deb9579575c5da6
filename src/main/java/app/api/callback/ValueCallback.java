/*
 * Generic callback that delivers one value of type T to its implementer.
 */
package app.api.callback;

public interface ValueCallback<T> {
    public void onValue(T item);
}
