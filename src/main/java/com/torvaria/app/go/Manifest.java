/*
 * Defines the flashlight and app push-message permission names as string constants.
 */
package com.torvaria.app.go;

public final class Manifest {
    public static final class permission {
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
        public static final String JPUSH_MESSAGE="com.torvaria.app.go.permission.JPUSH_MESSAGE";
    }
}
