/*
 * Supplies a single shared ActionRecordLock object for synchronized blocks, created on the first
 * getLock call through double-checked locking on the class.
 */
package locks;

public class ActionRecordLock {
    private volatile static ActionRecordLock instance = null;

    public static ActionRecordLock getLock() {
        if (instance == null) {
            synchronized (ActionRecordLock.class) {
                if (instance == null) {
                    instance = new ActionRecordLock();
                }
            }
        }
        return instance;
    }

    private ActionRecordLock() {

    }
}
