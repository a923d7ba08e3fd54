/*
 * Holds the app's C2D_MESSAGE custom permission name as a string constant.
 */
package jp.allania.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.allania.android.permission.C2D_MESSAGE";
    }
}
