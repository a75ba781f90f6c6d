/*
 * A process-wide singleton whose getCurrentUser reads UserManager's currentUser on every call, so
 * it returns null while no user is set there.
 */
package com.galnotra.sdk.account

import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.model.User

class AccountServiceFactory private constructor() {

    fun getCurrentUser(): User? = UserManager.getInstance().currentUser

    companion object {
        private val instance = AccountServiceFactory()

        @JvmStatic
        fun getInstance(): AccountServiceFactory = instance
    }
}
