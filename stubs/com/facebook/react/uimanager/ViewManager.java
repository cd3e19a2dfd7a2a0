// Stand-in for React Native 0.70's com.facebook.react.uimanager.ViewManager; no package here
// creates one.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
