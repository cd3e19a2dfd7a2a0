// Stand-in for fbjni's com.facebook.jni.HybridData: holds no native peer.
package com.facebook.jni;

public class HybridData {
}
