/*
 * Provides a single lazily built FileTransmiterLock whose only use is as a synchronized monitor;
 * concurrent first calls are serialized on the class object.
 */
package locks;

public class FileTransmiterLock {
    private volatile static FileTransmiterLock instance = null;

    public static FileTransmiterLock getLock() {
        if (instance == null) {
            synchronized (FileTransmiterLock.class) {
                if (instance == null) {
                    instance = new FileTransmiterLock();
                }
            }
        }
        return instance;
    }

    private FileTransmiterLock() {

    }
}
