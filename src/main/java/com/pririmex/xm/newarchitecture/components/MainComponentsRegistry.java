package com.pririmex.xm.newarchitecture.components;

import com.facebook.jni.HybridData;
import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.soloader.SoLoader;

/**
 * Class responsible to load the custom Fabric Components. This class has the native methods (JNI)
 * that are used to create the ComponentDescriptor that will eventually use to create the Shadow
 * Node and the View.
 */
@DoNotStrip
public class MainComponentsRegistry {

  static {
    // initHybrid is implemented in this library. The static block loads it before any instance can
    // call the native method.
    SoLoader.loadLibrary("fabricjni");
  }

  @DoNotStrip private final HybridData mHybridData;

  @DoNotStrip
  private native HybridData initHybrid(ComponentFactory componentFactory);

  @DoNotStrip
  private MainComponentsRegistry(ComponentFactory componentFactory) {
    mHybridData = initHybrid(componentFactory);
  }

  /**
   * Each call builds a new native registry bound to the given factory.
   */
  @DoNotStrip
  public static MainComponentsRegistry register(ComponentFactory componentFactory) {
      return new MainComponentsRegistry(componentFactory);
  }
}
