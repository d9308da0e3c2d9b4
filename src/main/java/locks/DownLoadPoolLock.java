/*
 * Supplies one lazily created DownLoadPoolLock to synchronize on; the volatile field lets the
 * unlocked first check see a fully built instance.
 */
package locks;

public class DownLoadPoolLock {
    private volatile static DownLoadPoolLock instance = null;

    public static DownLoadPoolLock getLock() {
        if (instance == null) {
            synchronized (DownLoadPoolLock.class) {
                if (instance == null) {
                    instance = new DownLoadPoolLock();
                }
            }
        }
        return instance;
    }

    private DownLoadPoolLock() {

    }
}
