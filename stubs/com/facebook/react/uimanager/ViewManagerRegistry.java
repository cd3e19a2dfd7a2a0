// Stand-in for React Native 0.70's com.facebook.react.uimanager.ViewManagerRegistry (new
// architecture only).
package com.facebook.react.uimanager;

import java.util.List;

public final class ViewManagerRegistry {
    public ViewManagerRegistry(List<ViewManager> viewManagerList) {
    }
}
