/*
 * Keeps per-id user agreement consent in a named key-value store, with accept flag, version,
 * timestamp and SDK version keys per id. The store opens lazily on first use, so SDKConfig's
 * context must be ready by then.
 */
package com.galnotra.sdk.compliance.useragreement.internal

import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.KVStorage

internal object UserAgreementStateStore {
    private const val SUFFIX_ACCEPT = ".accept" // 用户是否同意
    private const val SUFFIX_VERSION = ".version" // 同意的版本
    private const val SUFFIX_TIMESTAMP = ".timestamp" // 同意时间
    private const val SUFFIX_SDK_VERSION = ".sdk_version" // 当前SDK版本

    private val context get() = SDKConfig.getContext()

    private val storage by lazy {
        KVStorage.getInstance(context, "LilithSDK_UserAgreement")
    }

    /**
     * 是否有任意相关记录
     */
    fun hasAnyRecord(): Boolean {
        return storage.all.isNotEmpty()
    }

    /**
     * 是否有任意 accept = true
     */
    fun hasAnyAcceptRecord(): Boolean {
        //此处如果实现存在性能问题，则可以将其状态缓存到内存
        return storage.all.any { it.key.endsWith(SUFFIX_ACCEPT) && it.value == true }
    }

    /**
     * 当前 id 是否已接受指定版本
     */
    fun didUserAccept(id: String, version: Long): Boolean {
        // Requires both the flag and a stored version at least the asked one; a missing version
        // reads as Long.MIN_VALUE. E.g. stored 2, asked 3 gives false.
        return storage.getLong(id + SUFFIX_VERSION, Long.MIN_VALUE) >= version
                && storage.getBoolean(id + SUFFIX_ACCEPT, false)
    }

    /**
     * 设置用户协议接受状态
     */
    fun setUserAccepted(id: String, version: Long, accepted: Boolean) {
        // The four keys go in one synchronous commit, and a false flag is stored too, so
        // hasAnyRecord sees rejections.
        storage.edit()
            .putBoolean(id + SUFFIX_ACCEPT, accepted)
            .putLong(id + SUFFIX_VERSION, version)
            .putLong(id + SUFFIX_TIMESTAMP, System.currentTimeMillis())
            .putString(
                id + SUFFIX_SDK_VERSION, AndroidResConfig.getConfigValue(
                    SDKConfig.getContext(), "lilith_sdk_version_name",
                    String::class.java, null
            ))
            .commit()
    }
}
