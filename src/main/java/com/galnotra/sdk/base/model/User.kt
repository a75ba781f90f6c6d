/*
 * Pairs a user's numeric uid with its token.
 */
package com.galnotra.sdk.base.model

data class User(var appUid: Long = 0, var appToken: String = "")
