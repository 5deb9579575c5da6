package vendor.ui.callback;

/**
 * A call without arguments, run by the shift list when the week tab is chosen.
 */
public interface Callback {
    void call();
}
