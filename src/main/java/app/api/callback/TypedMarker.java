/*
 * Empty generic interface with no methods; it carries only the type parameter T.
 */
package app.api.callback;

public interface TypedMarker<T> {
}
