package com.facebook.react;

import com.daldevan.DaldeVanPackage;
import com.jalsania.MobileprotectPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The autolinked packages, held in the project in place of the class React Native's autolinking
 * generates: the packages of the two SDK wrappers.
 */
public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new DaldeVanPackage(),
      new MobileprotectPackage()
    ));
  }
}
