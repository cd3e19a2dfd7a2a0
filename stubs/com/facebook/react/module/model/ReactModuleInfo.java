// Stand-in for React Native 0.70's com.facebook.react.module.model.ReactModuleInfo.
package com.facebook.react.module.model;

public class ReactModuleInfo {

    private final String mName;

    public ReactModuleInfo(
            String name,
            String className,
            boolean canOverrideExistingModule,
            boolean needsEagerInit,
            boolean hasConstants,
            boolean isCxxModule,
            boolean isTurboModule) {
        // Only name is kept; React Native's class also stores the other arguments.
        mName = name;
    }

    public String name() {
        return mName;
    }
}
