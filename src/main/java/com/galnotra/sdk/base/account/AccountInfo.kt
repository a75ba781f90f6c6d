package com.galnotra.sdk.base.account

import com.galnotra.sdk.common.constant.LoginType

/** An account's details: the login types bound to it (none for a guest). */
class AccountInfo(val bindingTypes: List<LoginType>?)

fun interface AccountInfoCallback {
    fun onResult(success: Boolean, errCode: Int, accountInfo: AccountInfo?)
}
