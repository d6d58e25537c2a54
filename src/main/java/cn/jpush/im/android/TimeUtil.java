/*
 * Keeps the signed-in user's id in a volatile field, so an id set by setUid on one thread is seen
 * by getUid on others; it reads 0 until the first setUid.
 */
package cn.jpush.im.android;

/**
 * The signed-in user's id. Signing in is a service that isn't rebuilt here: setUid stands in for it, and the
 * app (or a test) calls it with the id that the sign-in gives.
 */
public final class TimeUtil {

    private static volatile long uid;

    private TimeUtil() {
    }

    public static long getUid() {
        return uid;
    }

    public static void setUid(long signedInUid) {
        uid = signedInUid;
    }
}
