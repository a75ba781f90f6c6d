/*
 * STAND-IN media endpoints of the SDK host: /media/<w>x<h>.png is a PNG of that size
 * drawn on request; any other file under /media/ is a 404.
 */
package com.galnotra.stub

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** Media files: /media/<w>x<h>.png is a PNG of that size drawn on request; any other file is 404. */
fun SdkStubServer.installMediaRoutes() {
    raw("/media/") { exchange ->
        val size = Regex("(\\d{1,4})x(\\d{1,4})\\.png").matchEntire(exchange.requestURI.path.substringAfterLast('/'))
        if (size == null) {
            exchange.sendResponseHeaders(404, -1)
        } else {
            val (w, h) = size.destructured
            val png = ByteArrayOutputStream()
            ImageIO.write(BufferedImage(w.toInt(), h.toInt(), BufferedImage.TYPE_INT_RGB), "png", png)
            exchange.responseHeaders.add("Content-Type", "image/png")
            exchange.sendResponseHeaders(200, png.size().toLong())
            exchange.responseBody.write(png.toByteArray())
        }
    }
}
