/*
 * Checks the pools that ObjectPools creates. A list pool clears lists on release and hands the
 * same instance back. A pool of Poolable objects tells each object when it enters or leaves the
 * pool.
 */
package app.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pools.Pool;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ObjectPoolsTest {
    /**
     * Records every setInPool call in order so a test can compare the whole sequence.
     */
    static class Item implements ObjectPools.Poolable {
        final List<Boolean> marks = new ArrayList<>();
        private final StateVerifier verifier = new StateVerifier() {
            @Override
            public void setInPool(boolean inPool) {
                marks.add(inPool);
            }
        };

        @Override
        public StateVerifier getStateVerifier() {
            return verifier;
        }
    }

    @Test
    public void releasedListsComeBackEmpty() {
        Pool<List<String>> pool = ObjectPools.createListPool(2);
        List<String> list = pool.acquire();
        list.add("x");
        assertTrue(pool.release(list));
        List<String> again = pool.acquire();
        assertSame(list, again);
        assertTrue(again.isEmpty());
        // The pool now holds nothing, so this acquire must build a new list.
        assertNotSame(again, pool.acquire());
    }

    @Test
    public void poolableObjectsAreMarkedInAndOutOfThePool() {
        Pool<Item> pool = ObjectPools.createPool(1, Item::new);
        Item item = pool.acquire();
        pool.release(item);
        assertSame(item, pool.acquire());
        // Acquiring a new item marks false, releasing marks true, and the second acquire marks
        // false again.
        assertEquals(List.of(false, true, false), item.marks);
    }
}
