/*
 * Decides whether a cached pair of parkway and report configs must be refetched, and whether the
 * pair is usable. shouldUpdate runs validate first. It then checks the pair's age against a
 * seven-day limit and, outside foreign mode, the OAID cert. validate needs both halves and at
 * least one non-empty report mapping. It also needs app, game and pack ids, and the login
 * credentials for the region that SDKConfig.isForeign() selects.
 */
package com.galnotra.sdk.parkway

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.core.bean.ParkWayInfo
import com.galnotra.sdk.core.bean.ReportJsonInfo

class ParkwayConfigValidator {
    
    companion object {
        private const val CONFIG_UPDATE_TTL_MS = 7L * 24 * 60 * 60 * 1000 // 7天（7 * 24 * 60 * 60 * 1000）
    }
    
    fun shouldUpdate(config: ConfigPair<ParkWayInfo, ReportJsonInfo>?): Boolean {
        // 1. 校验配置本身是否有效
        if (!validate(config)) {
            return true // 配置无效，需要更新
        }
        
        // config 不会为 null（validate 已经确保了），但为了安全检查一下
        val safeConfig = config ?: return true
        
        // 2. 检查配置是否超过7天没有更新
        if (safeConfig.timestamp > 0) {
            val currentTime = System.currentTimeMillis()
            val configAge = currentTime - safeConfig.timestamp
            if (configAge > CONFIG_UPDATE_TTL_MS) {
                return true
            }
        }
        
        // 3. 检查关键参数是否存在且不为空
        if (!SDKConfig.isForeign()) {
            // 国内：检查 cert 是否存在且不为空（空字符串视为不存在）
            val cert = safeConfig.parkwayConfig?.oaid?.cert
            if (cert.isNullOrEmpty()) {
                // cert 不存在或为空，需要更新
                return true
            }
        }
        
        // 配置有效、未超过7天且关键参数存在，不需要更新
        return false
    }
    
    fun validate(config: ConfigPair<ParkWayInfo, ReportJsonInfo>?): Boolean {
        val parkwayConfig = config?.parkwayConfig
        val reportConfig = config?.reportConfig
        if (parkwayConfig == null || reportConfig == null) {
            return false
        }
        
        // Each map needs only one entry to count. Facebook JSON made of whitespace counts as no
        // data.
        val hasActualData =
            !reportConfig.fireBaseReportJsonInfoMap.isNullOrEmpty() ||
                    !reportConfig.adjustReportJsonInfoMap.isNullOrEmpty() ||
                    !reportConfig.appFlyerReportMap.isNullOrEmpty() ||
                    !reportConfig.kuaishouReportMap.isNullOrEmpty() ||
                    !reportConfig.faceBookReportJson.isNullOrBlank()
        
        if (!hasActualData) {
            return false
        }
        
        if (!checkCommonConfig(parkwayConfig)) {
            return false
        }
        
        // Only the current region's credentials are checked, and the other region's switches are
        // ignored.
        return if (SDKConfig.isForeign()) {
            checkAbroadConfig(parkwayConfig)
        } else {
            checkDomesticConfig(parkwayConfig)
        }
    }
    
    private fun checkCommonConfig(parkWayInfo: ParkWayInfo): Boolean {
        if (parkWayInfo.appInfo?.appId.isNullOrBlank()) return false
        if (parkWayInfo.appInfo?.gameId.isNullOrBlank()) return false
        if (parkWayInfo.packInfo?.packName.isNullOrBlank()) return false
        return true
    }
    
    private fun checkDomesticConfig(parkWayInfo: ParkWayInfo): Boolean {
        // A credential is required only when its switch equals 1, and a null or other value skips
        // it. loginWechat and pWechat both depend on the same wechat appId.
        if (parkWayInfo.featureSwitch?.loginQq == 1) {
            if (parkWayInfo.qq?.qqAppId.isNullOrBlank()) return false
        }
        if (parkWayInfo.featureSwitch?.loginWechat == 1) {
            if (parkWayInfo.wechat?.appId.isNullOrBlank()) return false
        }
        if (parkWayInfo.featureSwitch?.loginWeibo == 1) {
            if (parkWayInfo.weibo?.appKey.isNullOrBlank()) return false
        }
        if (parkWayInfo.featureSwitch?.pWechat == 1) {
            if (parkWayInfo.wechat?.appId.isNullOrBlank()) return false
        }
        return true
    }
    
    private fun checkAbroadConfig(parkWayInfo: ParkWayInfo): Boolean {
        if (parkWayInfo.featureSwitch?.loginGoogle == 1) {
            if (parkWayInfo.google?.clientId.isNullOrBlank()) return false
        }
        // Both Google login switches require the same clientId.
        if (parkWayInfo.featureSwitch?.loginGooglePlayGamesServices == 1) {
            if (parkWayInfo.google?.clientId.isNullOrBlank()) return false
        }
        return true
    }
}
