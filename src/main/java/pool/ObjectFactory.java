package pool;

/**
 * Supplies a new instance when FactoryPool's pool has none to reuse.
 */
public interface ObjectFactory {
    Object create();
}
