/*
 * Invokes each function from c.b() in turn, and one that throws doesn't stop the rest.
 */
package com.galnotra.sdk.logalihelper

suspend fun runSlsReportLoop() {
    for (function in c.b()) {
        try {
            function.invoke()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
