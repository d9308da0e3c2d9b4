/*
 * Hands out a single lazily constructed TopicPoolLock for use as a synchronized monitor, guarded
 * against duplicate creation by double-checked locking.
 */
package locks;

public class TopicPoolLock {
    private volatile static TopicPoolLock instance = null;

    public static TopicPoolLock getLock() {
        if (instance == null) {
            synchronized (TopicPoolLock.class) {
                if (instance == null) {
                    instance = new TopicPoolLock();
                }
            }
        }
        return instance;
    }

    private TopicPoolLock() {

    }
}
