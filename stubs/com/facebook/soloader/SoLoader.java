// Stand-in for com.facebook.soloader.SoLoader (React Native's native library loader): it loads
// nothing, since React Native's native libraries are not available on the JVM.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }

    public static boolean loadLibrary(String shortName) {
        return false;
    }
}
