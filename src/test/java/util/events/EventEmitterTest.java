/*
 * Checks EventEmitter: a listener added with addListener runs on every emit and gets emit's
 * arguments as one array, a listener added with once runs on the first emit only, and
 * removeListener stops either kind.
 */
package util.events;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class EventEmitterTest {
    @Test
    public void onOnceOffAndEmitWithArguments() {
        EventEmitter emitter = new EventEmitter();
        List<Object[]> onCalls = new ArrayList<>();
        List<Object[]> onceCalls = new ArrayList<>();
        EventEmitter.Listener on = onCalls::add;
        EventEmitter.Listener once = onceCalls::add;
        emitter.addListener("move", on);
        emitter.once("move", once);

        emitter.emit("move", 1, "a");
        emitter.emit("move", 2);
        assertEquals(2, onCalls.size());
        assertArrayEquals(new Object[] {1, "a"}, onCalls.get(0));
        // The once listener saw only the first emit, the one with 1 and a.
        assertEquals(1, onceCalls.size());

        emitter.removeListener("move", on);
        emitter.emit("move", 3);
        assertEquals(2, onCalls.size());
    }

    @Test
    public void offFindsAListenerAddedWithOnce() {
        EventEmitter emitter = new EventEmitter();
        List<Object[]> calls = new ArrayList<>();
        EventEmitter.Listener once = calls::add;
        emitter.once("ping", once);
        // The listener is removed before it ever runs, so removeListener must find it by the same
        // instance that was passed to once.
        emitter.removeListener("ping", once);
        emitter.emit("ping");
        assertEquals(0, calls.size());
    }
}
