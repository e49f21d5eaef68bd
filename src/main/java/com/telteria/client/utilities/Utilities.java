package com.telteria.client.utilities;

public class Utilities {

    /**
     * The bits of the double in hex, so that equal numbers always hash alike.
     */
    public static String doubleToHashString(double value) {
        // 1.0 gives "3ff0000000000000"; 0.0 and -0.0 differ, and all NaNs give one string.
        return Long.toHexString(Double.doubleToLongBits(value));
    }

    /**
     * Only -1, 0 or 1.
     */
    public static int compareLongs(long i, long j) {
        return i < j ? -1 : (i == j ? 0 : 1);
    }
}
