/*
 * Provides one shared FileStoreLock monitor object; the private constructor and double-checked
 * getLock keep it to a single instance.
 */
package locks;

public class FileStoreLock {
    private volatile static FileStoreLock instance = null;

    public static FileStoreLock getLock() {
        if (instance == null) {
            synchronized (FileStoreLock.class) {
                if (instance == null) {
                    instance = new FileStoreLock();
                }
            }
        }
        return instance;
    }

    private FileStoreLock() {

    }
}
