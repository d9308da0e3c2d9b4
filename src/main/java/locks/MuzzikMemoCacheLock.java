/*
 * Hands out one shared MuzzikMemoCacheLock instance for synchronized blocks; it is built on the
 * first getLock call and never replaced.
 */
package locks;

public class MuzzikMemoCacheLock {
    private volatile static MuzzikMemoCacheLock instance = null;

    public static MuzzikMemoCacheLock getLock() {
        if (instance == null) {
            synchronized (MuzzikMemoCacheLock.class) {
                if (instance == null) {
                    instance = new MuzzikMemoCacheLock();
                }
            }
        }
        return instance;
    }

    private MuzzikMemoCacheLock() {

    }
}
