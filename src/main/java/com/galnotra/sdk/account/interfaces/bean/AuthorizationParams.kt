package com.galnotra.sdk.account.interfaces.bean

/** A carrier one-key authorisation: its token and the provider id that gave it. */
data class AuthorizationParams(val token: String, val serviceProvider: String)
