package com.galnotra.sdk.common.constant

enum class PayType(val value: Int) {
    TYPE_ALI(1),
    TYPE_ALI_SIGN_CONTRACT(2);

    companion object {
        /** The type with this value, or null. */
        @JvmStatic
        fun parseValue(value: Int): PayType? = values().firstOrNull { it.value == value }
    }
}
