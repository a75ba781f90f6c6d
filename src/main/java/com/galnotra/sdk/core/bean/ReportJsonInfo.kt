package com.galnotra.sdk.core.bean

/** The event report mappings per channel. */
class ReportJsonInfo(
    var fireBaseReportJsonInfoMap: Map<String, String>? = null, var adjustReportJsonInfoMap: Map<String, String>? = null,
    var appFlyerReportMap: Map<String, String>? = null, var kuaishouReportMap: Map<String, String>? = null,
    var faceBookReportJson: String? = null
)
