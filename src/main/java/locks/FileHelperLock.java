/*
 * Gives every caller the same FileHelperLock instance to synchronize on, creating it once under
 * the class lock on the first request.
 */
package locks;

public class FileHelperLock {
    private volatile static FileHelperLock instance = null;

    public static FileHelperLock getLock() {
        if (instance == null) {
            synchronized (FileHelperLock.class) {
                if (instance == null) {
                    instance = new FileHelperLock();
                }
            }
        }
        return instance;
    }

    private FileHelperLock() {

    }
}
