/*
 * Returns one process-wide PlayQueueLock monitor, constructed on first request; the private
 * constructor stops any other instance being made outside the class.
 */
package locks;

public class PlayQueueLock {
    private volatile static PlayQueueLock instance = null;

    public static PlayQueueLock getLock() {
        if (instance == null) {
            synchronized (PlayQueueLock.class) {
                if (instance == null) {
                    instance = new PlayQueueLock();
                }
            }
        }
        return instance;
    }

    private PlayQueueLock() {

    }
}
