// Stand-in for the Play services precondition checks.
package com.google.android.gms.common.internal;

public final class r {
    private r() {
    }

    /** Returns the value, or throws NullPointerException with the message when it is null. */
    public static <T> T a(T value, Object message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }
}
