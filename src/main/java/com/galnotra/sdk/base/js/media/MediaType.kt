package com.galnotra.sdk.base.js.media

/** A media kind as JS names it. */
enum class MediaType(val type: String) { IMAGE("image"), VIDEO("video") }
