package com.galnotra.sdk.parkway

/** A cached pair of configs and when it was fetched (ms; 0 if unknown). */
class ConfigPair<A, B>(val parkwayConfig: A?, val reportConfig: B?, val timestamp: Long)
