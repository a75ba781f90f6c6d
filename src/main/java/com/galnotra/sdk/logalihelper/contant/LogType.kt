package com.galnotra.sdk.logalihelper.contant

/** SDK_DEBUG: the SDK's debug lines (LLog.reportTraceDebugLog); GAME_DEBUG: the game's client logs. */
enum class LogType { LOGGER_SDK_DEBUG, LOGGER_GAME_DEBUG }
