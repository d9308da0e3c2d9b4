/*
 * Supplies the monitor MusicInfoPool takes around each read and change of its id-to-MusicInfo map,
 * created once via double-checked locking.
 */
package locks;

public class MusicInfoPoolLock {
    private volatile static MusicInfoPoolLock instance = null;

    public static MusicInfoPoolLock getLock() {
        if (instance == null) {
            synchronized (MusicInfoPoolLock.class) {
                if (instance == null) {
                    instance = new MusicInfoPoolLock();
                }
            }
        }
        return instance;
    }

    private MusicInfoPoolLock() {

    }
}
