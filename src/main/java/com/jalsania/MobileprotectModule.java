/*
 * Registers a React Native module named MobileProtect. While the module is built, it looks up an
 * XML resource named mobileprotect in the app's package and passes its id, with the Application,
 * to MobileProtect.init. If the resource is missing, the lookup throws, and the constructor logs
 * an error instead of failing, so the module still loads but is not initialized.
 */
package com.jalsania;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.brisario.mobileprotect.MobileProtect;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = MobileprotectModule.NAME)
public class MobileprotectModule extends ReactContextBaseJavaModule {
  public static final String NAME = "MobileProtect";
  /**
   * Stays -1 unless the lookup succeeds; if getResourceFromContext throws, the field keeps -1.
   */
  private int mobileProtectXmlConfigResId = -1;
  private String TAG = NAME;
  ReactApplicationContext reactContext;

  public MobileprotectModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    try {
      mobileProtectXmlConfigResId = getResourceFromContext(reactContext, "mobileprotect");
      MobileProtect.init((Application) reactContext.getApplicationContext(), mobileProtectXmlConfigResId);
    } catch (IllegalArgumentException e) {
      Log.e(TAG, "mobileprotect.xml not found. MobileProtect won't initialize.");
    }
  }

  private static int getResourceFromContext(Context context, String resName) {
    int resId = context.getResources().getIdentifier(resName, "xml", context.getPackageName());
    // getIdentifier returns 0 when no resource has that name and type, and that 0 becomes the
    // exception the constructor catches.
    if (resId == 0)
      throw new IllegalArgumentException(
        String.format("The 'R.xml.%s' value it's not defined in your project's resources file.", resName));
    return resId;
  }

  @Override
  @NonNull
  public String getName() {
    return NAME;
  }
}
