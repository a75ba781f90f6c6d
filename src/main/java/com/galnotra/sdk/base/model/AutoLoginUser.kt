package com.galnotra.sdk.base.model

import com.galnotra.sdk.common.constant.LoginType

/**
 * A saved account for auto login. Equality rests on appUid alone, so a user whose token or name
 * changed is still the same entry of a set.
 */
class AutoLoginUser(
    val appUid: Long = 0,
    var appToken: String? = null,
    var name: String? = null,
    val loginType: LoginType? = null
) {
    fun isEmpty(): Boolean = appUid <= 0 || appToken.isNullOrEmpty()

    override fun equals(other: Any?): Boolean = other is AutoLoginUser && other.appUid == appUid

    override fun hashCode(): Int = appUid.hashCode()
}
