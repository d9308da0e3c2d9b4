/*
 * Provides a single PushSuccessPoolLock used only as a monitor; volatile plus the second null
 * check keep racing first callers on one object.
 */
package locks;

public class PushSuccessPoolLock {
    private volatile static PushSuccessPoolLock instance = null;

    public static PushSuccessPoolLock getLock() {
        if (instance == null) {
            synchronized (PushSuccessPoolLock.class) {
                if (instance == null) {
                    instance = new PushSuccessPoolLock();
                }
            }
        }
        return instance;
    }

    private PushSuccessPoolLock() {

    }
}
