package com.galnotra.sdk.common.util

object FormatValidator {
    private val MAINLAND_MOBILE = Regex("^1[3-9]\\d{9}$")

    /** An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits. */
    fun checkPhoneNumValid(phoneNum: String?): Boolean = phoneNum != null && MAINLAND_MOBILE.matches(phoneNum)
}
