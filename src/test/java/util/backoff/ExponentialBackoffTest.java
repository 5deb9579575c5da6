/*
 * Checks ExponentialBackoff: with base 100 and cap 1000, delays double from 100 to 800, then 1600
 * is cut to the cap, and reset() returns to attempt 0 and the base.
 */
package util.backoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExponentialBackoffTest {
    @Test
    public void delaysGrowFromTheBaseToTheCapAndReset() {
        ExponentialBackoff backoff = new ExponentialBackoff().setBaseDelay(100).setMaxDelay(1000);
        long[] expected = {100, 200, 400, 800, 1000, 1000};
        for (long delay : expected) {
            assertEquals(delay, backoff.nextDelay());
        }
        backoff.reset();
        assertEquals(0, backoff.getAttempt());
        assertEquals(100, backoff.nextDelay());
    }

    @Test
    public void jitterAtTheFirstAttemptStaysNearTheBase() {
        for (int i = 0; i < 200; i++) {
            long delay = new ExponentialBackoff().setJitter(0.5).nextDelay();
            // With the default base, a 0.5 jitter must keep the first delay within 50 of 100 on
            // either side.
            assertTrue("delay " + delay, delay >= 50 && delay <= 150);
        }
    }
}
