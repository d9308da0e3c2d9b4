/*
 * Supplies one shared RequestImageRecordLock monitor object, created on the first getLock call
 * through double-checked locking and reused for every later call.
 */
package locks;

public class RequestImageRecordLock {
    private volatile static RequestImageRecordLock instance = null;

    public static RequestImageRecordLock getLock() {
        if (instance == null) {
            synchronized (RequestImageRecordLock.class) {
                if (instance == null) {
                    instance = new RequestImageRecordLock();
                }
            }
        }
        return instance;
    }

    private RequestImageRecordLock() {

    }
}
