/*
 * Robolectric shadow: in tests that use it, each call to IJavaInterface.msgCallback runs this
 * method instead of the real one, and the record goes into one shared static list.
 */
package com.solravik.igame;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The native side: records each msgCallback as "event|msg1|...|msg4". */
@Implements(IJavaInterface.class)
public class ShadowIJavaInterface {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void msgCallback(int event, String msg1, String msg2, String msg3, String msg4) {
        // A null argument is written as the text null, so event 1 with msg2 null records
        // "1|a|null|c|d".
        calls.add(event + "|" + msg1 + "|" + msg2 + "|" + msg3 + "|" + msg4);
    }
}
