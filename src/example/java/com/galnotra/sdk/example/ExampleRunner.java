package com.galnotra.sdk.example;

import com.solravik.igame.ShadowIJavaInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the main() of the class named by -Dexample=... (default GameHostExample) inside Robolectric.
 * Only compiled and run in the "example" Maven profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIJavaInterface.class)
public class ExampleRunner {
    @Test
    public void run() throws Throwable {
        String name = System.getProperty("example", "");
        if (name.isEmpty()) name = GameHostExample.class.getName();
        if (!name.contains(".")) name = "com.galnotra.sdk.example." + name;
        String[] args = System.getProperty("example.args", "").isEmpty()
                ? new String[0] : System.getProperty("example.args").split(" ");
        try {
            Class.forName(name).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
