/*
 * Hands out one lazily built, process-wide ActionPoolLock used only as a synchronized monitor; the
 * delete, download-fail, download, follow and like pools all share it.
 */
package locks;

public class ActionPoolLock {
    private volatile static ActionPoolLock instance = null;

    public static ActionPoolLock getLock() {
        if (instance == null) {
            synchronized (ActionPoolLock.class) {
                if (instance == null) {
                    instance = new ActionPoolLock();
                }
            }
        }
        return instance;
    }

    private ActionPoolLock() {

    }
}
