// Stand-in for React Native 0.70's com.facebook.react.bridge.Promise (the overloads used here).
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable throwable);

    void reject(Throwable throwable);
}
