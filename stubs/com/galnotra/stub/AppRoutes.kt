/*
 * STAND-IN for the app-update download server: serves the game package of each version (its
 * bytes computed from the version), honouring "Range: bytes=N-" for resumed downloads.
 */
package com.galnotra.stub

fun SdkStubServer.installAppRoutes() {
    raw("/api/park/sdk/app/package") { ex ->
        val version = ex.requestURI.query.orEmpty().substringAfter("version=").substringBefore('&')
        val pkg = ByteArray(65536) { (it * 31 + version.hashCode()).toByte() }
        val from = ex.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull()
        when {
            from == null -> ex.sendResponseHeaders(200, pkg.size.toLong())
            from >= pkg.size -> ex.sendResponseHeaders(416, -1)
            else -> {
                ex.responseHeaders.add("Content-Range", "bytes $from-${pkg.size - 1}/${pkg.size}")
                ex.sendResponseHeaders(206, (pkg.size - from).toLong())
            }
        }
        if (from == null || from < pkg.size) ex.responseBody.write(pkg, from ?: 0, pkg.size - (from ?: 0))
    }
}
