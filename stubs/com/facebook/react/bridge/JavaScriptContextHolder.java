// Stand-in for React Native 0.70's com.facebook.react.bridge.JavaScriptContextHolder; there is no
// JavaScript context here.
package com.facebook.react.bridge;

public class JavaScriptContextHolder {
}
