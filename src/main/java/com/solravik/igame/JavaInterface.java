package com.solravik.igame;

import com.galnotra.sdk.base.config.SDKConfig;

/** The bridge IJavaInterface.getInstance() loads by name. */
public class JavaInterface extends IJavaInterface {
    /** "true" when the manifest's lilith_sdk_firebase_enabled is true. */
    public static String ISFirebaseEnabled() {
        return String.valueOf(Boolean.parseBoolean(SDKConfig.meta("lilith_sdk_firebase_enabled")));
    }
}
