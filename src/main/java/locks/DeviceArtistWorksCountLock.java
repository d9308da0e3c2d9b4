/*
 * Supplies the single monitor that MostArtists holds while updating or reading its artist
 * counters; getLock builds it on first use with double-checked locking.
 */
package locks;

public class DeviceArtistWorksCountLock {
    private volatile static DeviceArtistWorksCountLock instance = null;

    public static DeviceArtistWorksCountLock getLock() {
        if (instance == null) {
            synchronized (DeviceArtistWorksCountLock.class) {
                if (instance == null) {
                    instance = new DeviceArtistWorksCountLock();
                }
            }
        }
        return instance;
    }

    private DeviceArtistWorksCountLock() {

    }
}
