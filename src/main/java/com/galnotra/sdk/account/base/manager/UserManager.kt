package com.galnotra.sdk.account.base.manager

import com.galnotra.sdk.base.model.User

class UserManager private constructor() {
    /** The signed-in user, set by the login. */
    @Volatile
    var currentUser: User? = null

    companion object {
        private val instance = UserManager()

        @JvmStatic
        fun getInstance(): UserManager = instance
    }
}
