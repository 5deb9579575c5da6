package app.pool;

/**
 * Tracks whether a pooled object is held by its pool: ObjectPools marks it on release and clears
 * the mark on acquire.
 */
public class StateVerifier {
    private volatile boolean inPool;

    public void setInPool(boolean inPool) {
        this.inPool = inPool;
    }
}
