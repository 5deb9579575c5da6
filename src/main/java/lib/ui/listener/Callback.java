package lib.ui.listener;

/**
 * A call without arguments, run by the new shift list when the week tab is chosen.
 */
public interface Callback {
    void call();
}
