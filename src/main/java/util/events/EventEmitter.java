/*
 * Keeps a concurrent map from event name to a queue of listeners; emit calls each listener
 * registered for an event, in insertion order, with the given arguments. once wraps a listener in
 * an OnceListener that removes itself from its event before forwarding its first call.
 * removeListener matches either the listener itself or a once-wrapper around it, so a listener
 * added with once can be removed by passing the original. Mutators return this for chaining.
 */
package util.events;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class EventEmitter {
    /**
     * Queues are created on demand and stay in the map when emptied, until removeListeners or
     * removeAllListeners drops them.
     */
    private ConcurrentMap<String, ConcurrentLinkedQueue<Listener>> listeners = new ConcurrentHashMap<>();

    public interface Listener {
        void invoke(Object... args);
    }

    // removes itself on the first call before forwarding it
    private class OnceListener implements Listener {
        public final String event;
        public final Listener listener;
        // Set by the first call, so two threads emitting at once forward it only once.
        private final AtomicBoolean called = new AtomicBoolean();

        public OnceListener(String event, Listener listener) {
            this.event = event;
            this.listener = listener;
        }

        @Override
        public void invoke(Object... args) {
            if (!called.compareAndSet(false, true)) return;
            removeListener(this.event, this);
            this.listener.invoke(args);
        }
    }

    private static boolean sameListener(Listener aListener, Listener bListener) {
        // aListener is the caller's listener and bListener the stored entry, which may be a
        // once-wrapper.
        if (aListener.equals(bListener)) {
            return true;
        } else if (bListener instanceof OnceListener) {
            return aListener.equals(((OnceListener) bListener).listener);
        }
        return false;
    }

    public EventEmitter removeAllListeners() {
        this.listeners.clear();
        return this;
    }

    public EventEmitter removeListeners(String event) {
        this.listeners.remove(event);
        return this;
    }

    public EventEmitter removeListener(String event, Listener listener) {
        ConcurrentLinkedQueue<Listener> queue = this.listeners.get(event);
        if (queue != null) {
            for (Iterator<Listener> iterator = queue.iterator(); iterator.hasNext(); ) {
                // Only the first match is removed, so a listener added twice stays registered
                // once.
                if (sameListener(listener, iterator.next())) {
                    iterator.remove();
                    break;
                }
            }
        }
        return this;
    }

    public EventEmitter emit(String event, Object... args) {
        ConcurrentLinkedQueue<Listener> queue = this.listeners.get(event);
        if (queue != null) {
            // The queue's iterator is weakly consistent, so removals during emit, such as a
            // once-wrapper removing itself, do not break the loop.
            for (Iterator<Listener> iterator = queue.iterator(); iterator.hasNext(); ) {
                Listener listener = iterator.next();
                listener.invoke(args);
            }
        }
        return this;
    }

    public EventEmitter addListener(String event, Listener listener) {

        ConcurrentLinkedQueue<Listener> queue = this.listeners.get(event);
        if (queue == null) {
            queue = new ConcurrentLinkedQueue<Listener>();
            // putIfAbsent keeps a single queue per event when two threads add the first listener
            // at once; the losing thread adopts the winner's queue.
            ConcurrentLinkedQueue<Listener> existingQueue = this.listeners.putIfAbsent(event, queue);
            if (existingQueue != null) {
                queue = existingQueue;
            }
        }
        // Duplicates are allowed, so a listener added twice is invoked twice per emit.
        queue.add(listener);

        return this;
    }

    public EventEmitter once(String event, Listener listener) {
        this.addListener(event, new OnceListener(event, listener));
        return this;
    }
}
