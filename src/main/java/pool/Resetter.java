package pool;

/**
 * Clears an object's state before FactoryPool offers it back to its pool.
 */
public interface Resetter {
    void reset(Object obj);
}
