package com.galnotra.sdk.base.model

import java.io.Serializable

/** A device score: the first matched entry's fields, and every entry as a string map. */
class MobileScoreInfo : Serializable {
    var matchResult = ""; var androidOpenglVer = ""; var androidVulkanVer = ""; var appleGraphApiVer = ""
    var cpuIns = ""; var cpuCore = 0; var cpuCoreArch = ""; var cpuFreqGhz = 0.0; var cpuModel = ""
    var deviceModel = ""; var gpuFreqMhz = 0; var gpuGflops = 0.0; var gpuManu = ""; var gpuModel = ""
    var mbGeekbench = 0.0; var memArch = ""; var memBandGbs = ""; var socManu = ""; var socModel = ""
    var socSeries = ""; var storageType = ""
    val mobileScoreMaps = ArrayList<HashMap<String, String>>()

    fun addMobileScoreMap(map: Map<String, String>) {
        mobileScoreMaps.add(HashMap(map))
    }
}
