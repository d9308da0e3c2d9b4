/*
 * Supplies one process-wide BackgroundTaskQueueLock instance to synchronize on; getLock creates it
 * lazily, rechecking inside a class-level lock so concurrent first calls get the same object.
 */
package locks;

public class BackgroundTaskQueueLock {
    private volatile static BackgroundTaskQueueLock instance = null;

    public static BackgroundTaskQueueLock getLock() {
        if (instance == null) {
            synchronized (BackgroundTaskQueueLock.class) {
                if (instance == null) {
                    instance = new BackgroundTaskQueueLock();
                }
            }
        }
        return instance;
    }

    private BackgroundTaskQueueLock() {

    }
}
