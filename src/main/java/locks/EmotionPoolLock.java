/*
 * Exposes a single EmotionPoolLock object as a shared monitor, built on the first getLock call and
 * returned unchanged afterwards.
 */
package locks;

public class EmotionPoolLock {
    private volatile static EmotionPoolLock instance = null;

    public static EmotionPoolLock getLock() {
        if (instance == null) {
            synchronized (EmotionPoolLock.class) {
                if (instance == null) {
                    instance = new EmotionPoolLock();
                }
            }
        }
        return instance;
    }

    private EmotionPoolLock() {

    }
}
