/*
 * Computes growing retry delays. Each nextDelay call multiplies the base by factor raised to the
 * attempt count and then advances the count; reset sets the count back to zero. Setters return
 * this for chaining.
 */
package util.backoff;

public class ExponentialBackoff {
    private long baseDelay = 100;

    private long maxDelay = 10000;

    private int factor = 2;

    private double jitter = 0;

    private int attempt = 0;

    public long nextDelay() {
        // With the defaults, attempts 0, 1 and 2 give 100, 200 and 400; attempt 7 gives 12800,
        // which maxDelay caps to 10000.
        long delay = baseDelay * (long) Math.pow(factor, attempt++);
        // a delay below the base means the multiplication overflowed (checked before the jitter,
        // which may take the delay below the base)
        boolean overflowed = delay < baseDelay;

        if (this.jitter != 0) {
            double rand = Math.random();
            // The deviation is at most jitter times the delay, e.g. jitter 0.5 and delay 400 allow
            // up to 200.
            int deviation = (int) Math.floor(rand * jitter * delay);
            // The parity of the first decimal digit of the same random number decides whether the
            // deviation is subtracted or added.
            int bit = (int) Math.floor((rand * 10)) & 1;

            if (bit == 0) {
                delay -= deviation;
            } else {
                delay += deviation;
            }
        }

        delay = overflowed ? Long.MAX_VALUE : delay;
        delay = Math.min(delay, this.maxDelay);

        return delay;
    }

    public ExponentialBackoff setJitter(double jitter) {
        this.jitter = jitter;
        return this;
    }

    public ExponentialBackoff setMaxDelay(long maxDelay) {
        this.maxDelay = maxDelay;
        return this;
    }

    public int getAttempt() {
        return this.attempt;
    }

    public ExponentialBackoff setBaseDelay(long baseDelay) {
        this.baseDelay = baseDelay;
        return this;
    }

    public void reset() {
        this.attempt = 0;
    }
}
