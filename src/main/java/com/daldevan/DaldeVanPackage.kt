/*
 * Registers DaldeVanModule with React Native. getModule creates the module only when the requested
 * name equals DaldeVanModule.NAME. The info provider describes that same single module.
 */
package com.daldevan

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

import java.util.HashMap

class DaldeVanPackage : TurboReactPackage() {
    override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? {
        return if (name == DaldeVanModule.NAME) {
            DaldeVanModule(reactContext)
        } else {
            // Any other name yields null, so this package supplies no module for it.
            null
        }
    }

    override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
        return ReactModuleInfoProvider {
            val moduleInfos: MutableMap<String, ReactModuleInfo> = HashMap()
            // Marked as a plain bridge module, created lazily, not a TurboModule or C++ module,
            // and unable to replace a module of the same name.
            moduleInfos[DaldeVanModule.NAME] = ReactModuleInfo(
                DaldeVanModule.NAME,
                DaldeVanModule.NAME,
                false,  // canOverrideExistingModule
                false,  // needsEagerInit
                true,  // hasConstants
                false,  // isCxxModule
                false // isTurboModule
            )
            moduleInfos
        }
    }
}
