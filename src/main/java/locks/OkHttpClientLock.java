/*
 * Supplies a single OkHttpClientLock object to synchronize on, lazily created with a null check
 * repeated inside the class lock.
 */
package locks;

public class OkHttpClientLock {
    private volatile static OkHttpClientLock instance = null;

    public static OkHttpClientLock getLock() {
        if (instance == null) {
            synchronized (OkHttpClientLock.class) {
                if (instance == null) {
                    instance = new OkHttpClientLock();
                }
            }
        }
        return instance;
    }

    private OkHttpClientLock() {

    }
}
