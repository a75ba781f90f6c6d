/*
 * Plays the native game host inside Robolectric. It reads the app's meta-data, starts an
 * SdkStubServer, creates an activity and initialises Platform with it. It then sends each request
 * through IJavaInterface.callApp as a JSON message and prints the answer. After each request it
 * prints the msgCallback strings collected in ShadowIJavaInterface.calls until none arrive for 300
 * ms.
 */
package com.galnotra.sdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.galnotra.stub.SdkStubServer;
import com.solravik.igame.IJavaInterface;
import com.solravik.igame.ShadowIJavaInterface;
import com.solravik.igame.platform.Platform;

import java.net.URI;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the native game host: starts the SDK for an activity, calls IJavaInterface as native code
 * does, and prints each answer and each msgCallback (ShadowIJavaInterface stands in for native).
 */
public class GameHostExample {
    public static void main(String[] args) throws Exception {
        Bundle meta = RuntimeEnvironment.getApplication().getPackageManager()
                .getApplicationInfo("com.galnotra.sdk", android.content.pm.PackageManager.GET_META_DATA).metaData;
        SdkStubServer server = new SdkStubServer(URI.create(meta.getString("lilith_sdk_host_list")).getPort(),
                meta.getString("lilith_sdk_app_id")).start();
        // setup() takes the activity through create, start and resume, so Platform.init receives a
        // running activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Platform.getInstance().init(activity);
        // queryCurrentUserInfo is sent both before and after showLogin, so the two answers can be
        // compared.
        String[] requests = {"getPackageName", "getCurrentAppVersion", "setServerRegion','svr_region':'eu", "getServerRegion",
                "isSDKInited", "getDeviceNetwork", "queryCurrentUserInfo", "showLogin", "queryCurrentUserInfo",
                "getTokenAsync','timeout':'500", "refreshUnHandledPurchase", "noSuchRequest"};
        for (String request : requests) {
            // The quote swap turns setServerRegion','svr_region':'eu into
            // {"msg":"setServerRegion","svr_region":"eu"}, so an entry can carry extra fields
            // after its name.
            request = ("{'msg':'" + request + "'}").replace('\'', '"');
            System.out.println("callApp " + request + " -> \"" + IJavaInterface.callApp(request) + "\"");
            // the main looper runs until no msgCallback came for 300 ms
            for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 300; Thread.sleep(10)) {
                ShadowLooper.idleMainLooper();
                // Each drained callback resets the quiet timer, so a request that keeps calling
                // back keeps this loop running.
                while (!ShadowIJavaInterface.calls.isEmpty()) {
                    System.out.println("  msgCallback " + ShadowIJavaInterface.calls.remove(0).replace("|", " | "));
                    quiet = System.currentTimeMillis();
                }
            }
        }
        IJavaInterface.sendMessage(100, "level", "3");
        System.out.println("sendMessage(100, \"level\", \"3\") reported");
        server.stop();
    }
}
