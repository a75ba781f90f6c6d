/*
 * Keeps a per-app list of accounts that can sign in automatically, plus a global on/off flag, in
 * preferences through SPUtil. The lists for all app ids live in autoLoginUsersByAppId, which is
 * loaded once from JSON in init, and every write serialises the whole map again with Gson. Each
 * list runs from oldest to newest, so the last entry is the most recent login, and callers reach
 * the current app's list through getAutoLoginUsers. Separate helpers read and clear a single
 * account id kept in the last-account preferences and in the account database.
 */
package com.galnotra.sdk.base.autologin

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.database.AccountSQLiteHelper
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.SPUtil

object AutoLoginUtil {
    private const val TAG = "AutoLoginUtil"

    private const val SP_AUTO_LOGIN_USERS = "auto_login_users"
    private const val SP_AUTO_LOGIN_ENABLE = "auto_login_enable"


    /**
     * Holds the set last read for the current app id; getAutoLoginUsers and getAutoLoginUser
     * assign the map entry to it, so once an entry exists it is the same object as that entry.
     */
    private var autoLoginUsers = LinkedHashSet<AutoLoginUser>()
    /**
     * Keyed by SDKConfig.configParams.appId; each set keeps insertion order, with the oldest entry
     * first.
     */
    private val autoLoginUsersByAppId = HashMap<String, LinkedHashSet<AutoLoginUser>>()


    private fun getAppId(): String {
        return SDKConfig.configParams.appId
    }

    private fun getLastAccountSp() =
        SDKConfig.context?.getSharedPreferences(Constants.SPConstants.SP_NAME_LAST_ACCOUNT, Context.MODE_PRIVATE)

    /**
     * Runs on first use of the object; a stored value that is missing, empty or unparsable leaves
     * the map empty, and parse errors are only logged.
     */
    init {
        try {
            val sp = SPUtil.getString(SP_AUTO_LOGIN_USERS, "")
            if (sp != null) {
                if (sp.isNotEmpty()) {
                    autoLoginUsersByAppId.putAll(
                        Gson().fromJson(
                            sp, object : TypeToken<HashMap<String, LinkedHashSet<AutoLoginUser>>>() {}.type
                        )
                    )
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "init: exception $e")
        }
    }

    /**
     * Turns off the global flag only when the given user has the same appUid as the signed-in
     * user; with no signed-in user nothing changes.
     */
    fun disableAutoLoginByUser(user: User?) {
        if (UserManager.getInstance().currentUser != null) {
            if (UserManager.getInstance().currentUser?.appUid == user?.appUid) {
                disableAutoLogin()
            }
        }
    }

    fun disableAutoLogin() {
        SPUtil.put(SP_AUTO_LOGIN_ENABLE, false)
    }

    fun enableAutoLogin() {
        SPUtil.put(SP_AUTO_LOGIN_ENABLE, true)
    }

    /**
     * Defaults to true when the flag was never written, so auto-login stays on until
     * disableAutoLogin is called.
     */
    fun autoLoginEnabled(): Boolean {
        return SPUtil.getBoolean(SP_AUTO_LOGIN_ENABLE, true)
    }

    /**
     * @brief This method gets the record of SP_NAME_LAST_ACCOUNT.
     */
    fun getOldAutoLoginUser(): User? {
        var user: User? = null
        try {
            val sp = getLastAccountSp()
            // The key is checked first because getLong would otherwise return the default 0, and
            // that 0 would be passed to the account lookup.
            if (sp != null && sp.contains("last_login_ID")) {
                val appUid = sp.getLong("last_login_ID", 0)
                user = AccountSQLiteHelper.getInstance(SDKConfig.context).queryAccountByAppUID(appUid)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return user
    }

    /**
     * @brief This method deletes the record got by getOldAutoLoginUser().
     */
    fun deleteOldAutoLoginUser(appUid: Long) {
        try {
            val sp = getLastAccountSp()
            // Both the preference key and the database row are removed only while the key exists;
            // the row deleted is the one for the appUid passed in, not for the stored id.
            if (sp != null && sp.contains("last_login_ID")) {
                sp.edit().remove("last_login_ID").apply()
                AccountSQLiteHelper.getInstance(SDKConfig.context).deleteAccountByAppUID(appUid)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // region - record with Set
    fun getLastAutoLoginUser(): AutoLoginUser? {
        return getAutoLoginUsers().lastOrNull()
    }

    /**
     * Moves the user to the newest end: an equal entry is removed first, then the oldest entry is
     * dropped when 10 remain, so the set never grows past 10. For example, with 10 distinct stored
     * users and a new one, the first is evicted and the new user becomes the last.
     */
    fun putAutoLoginUser(user: AutoLoginUser?) {
        if (user != null) {
            try {
                val loggedUsers = getAutoLoginUsers()
                loggedUsers.remove(user)
                if (loggedUsers.size == 10) {
                    loggedUsers.remove(loggedUsers.first())
                }
                loggedUsers.add(user)

                // The set is stored back under the current app id before the whole map is written,
                // which also creates the entry when that app id had none.
                autoLoginUsersByAppId[getAppId()] = loggedUsers
                SPUtil.put(SP_AUTO_LOGIN_USERS, Gson().toJson(autoLoginUsersByAppId))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun deleteAutoLoginUser(autoLoginUser: AutoLoginUser?) {
        if (autoLoginUser != null) {
            try {
                val loggedUsers = getAutoLoginUsers()
                loggedUsers.remove(autoLoginUser)

                autoLoginUsersByAppId[getAppId()] = loggedUsers
                SPUtil.put(SP_AUTO_LOGIN_USERS, Gson().toJson(autoLoginUsersByAppId))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns the live set from the map, not a copy, so callers that add or remove entries change
     * the cached state directly; when the map has no entry for the app id, the set already held in
     * autoLoginUsers is returned.
     */
    private fun getAutoLoginUsers(): LinkedHashSet<AutoLoginUser> {
        try {
            if (autoLoginUsersByAppId[getAppId()] != null) {
                autoLoginUsers = autoLoginUsersByAppId[getAppId()]!!
            }
            return autoLoginUsers
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return LinkedHashSet()
    }

    /**
     * Matches by appUid rather than by equality, so a stored entry is found even when its other
     * fields differ from the caller's.
     */
    fun getAutoLoginUser(appUid: Long?): AutoLoginUser? {
        if (appUid == null) return null
        try {
            if (autoLoginUsersByAppId[getAppId()] != null) {
                autoLoginUsers = autoLoginUsersByAppId[getAppId()]!!
            }
            return autoLoginUsers.find { it.appUid == appUid }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Newest first: entries with a null loginType are dropped, while the auto-login type is only
     * logged, not excluded.
     */
    fun getReversedAutoLoginUsers(): ArrayList<AutoLoginUser> {
        try {
            return ArrayList(getAutoLoginUsers().filter {
                if (it.loginType == LoginType.TYPE_AUTO_LOGIN) {
                    LLog.d(TAG, "found user with auto login type: " + it.appUid)
                }
                it.loginType != null
            }.reversed())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return arrayListOf()
    }

    fun refreshAutoLoginUserToken(appUid: Long?, token: String?) {
        if (appUid == null) return
        if (token == null) return
        try {
            // Do put operation here just to update to file;
            // get the user here is equivalent to get the user in map indeed;
            val user = getAutoLoginUser(appUid)
            if (user != null) {
                user.appToken = token
                // putAutoLoginUser also moves this user to the newest position, so refreshing a
                // token changes which user getLastAutoLoginUser returns.
                putAutoLoginUser(user)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the most recent user is renamed; null or blank names are ignored.
     */
    fun refreshAutoLoginUserName(name: String?) {
        if (name == null || name.isBlank()) return
        val lastUser = getLastAutoLoginUser()
        if (lastUser != null) {
            lastUser.name = name
            putAutoLoginUser(lastUser)
        }
    }

    // endregion

    interface onAutoLoginResultListener {
        fun onSuccess(autoLoginUser: AutoLoginUser)
        fun onFail()
        fun shouldLogin()
    }
}
