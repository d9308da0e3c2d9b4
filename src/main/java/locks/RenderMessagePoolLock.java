/*
 * Gives all callers the same RenderMessagePoolLock instance to synchronize on; getLock creates it
 * lazily, locking the class only while the field is still null.
 */
package locks;

public class RenderMessagePoolLock {
    private volatile static RenderMessagePoolLock instance = null;

    public static RenderMessagePoolLock getLock() {
        if (instance == null) {
            synchronized (RenderMessagePoolLock.class) {
                if (instance == null) {
                    instance = new RenderMessagePoolLock();
                }
            }
        }
        return instance;
    }

    private RenderMessagePoolLock() {

    }
}
