/*
 * Holds one-key login authentication services, one per Provider, and chooses among them for login.
 * registerProviders creates each service through the installed factory or by reflection, then
 * records its provider id and secret in the shared params map. init then tries each service in
 * list order with its secret and stops at the first whose initialisation call does not throw.
 * currentManager is the service that availability checks, acceleration and strategy creation act
 * on, and it is not assigned within this class. createLoginStrategy and preAuth build an
 * MnoLoginStrategy only while currentManager reports itself available.
 */
package com.galnotra.sdk.account.login.mno

import android.app.Activity
import android.content.Context

import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.account.interfaces.account.Vendor
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.base.model.ConfigParmsInfo
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.suspendCall

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * @desc:
 *        本地认证信息管理类，用于本地认证的使用入口
 *        调用 getInstance() 获取 MnoLoginManager 实例
 **/
class MnoLoginManager private constructor (
    val authManagers: MutableList<OneKeyLoginAuthService> = mutableListOf()
) {

    companion object {
        private const val TAG = "MnoLoginManager"

        /**
         * Created on the first getInstance call; the private constructor starts it with an empty
         * authManagers list.
         */
        private val _instance: MnoLoginManager by lazy { MnoLoginManager() }
        /**
         * registerProviders consults this before falling back to reflection, so it only takes
         * effect if it is set before that call.
         */
        private var factory : OneKeyLoginAuthService.Factory? = null
        /**
         * Keyed by service instance, with the provider id first and the secret second.
         */
        private val params = mutableMapOf<OneKeyLoginAuthService, Pair<Int, String>>()

        @JvmStatic
        fun getInstance(): MnoLoginManager {
            return _instance
        }

        @JvmStatic
        fun setFactory(factory: OneKeyLoginAuthService.Factory) {
            this.factory = factory
        }

    }

    // 本地认证服务提供商枚举类
    enum class Provider(val providerId: Int,
                        val authManagerClassName: String,
                        val getSecret: ConfigParmsInfo.() -> String,
                        val vendor: Vendor) {
        CHUANG_LAN(1, "com.galnotra.sdk.base.strategy.login.shanyan.ShanyanOneKeyLoginAuthService", ConfigParmsInfo::chuangLanSecret, Vendor.CHUANG_LAN),
        ALI_YUN(2, "com.galnotra.sdk.base.strategy.login.ali.ALiYunOneKeyLoginAuthService", ConfigParmsInfo::aliYunSecret, Vendor.ALI_YUN);

        companion object {
            /**
             * Returns null for an id that matches no entry, for example 3 with the two entries
             * declared here.
             */
            fun fromProviderId(providerId: Int): Provider? {
                return values().find { it.providerId == providerId }
            }
        }
    }

    var currentManager: OneKeyLoginAuthService? = null

    /** Builds one manager per Provider (the factory's, else its authManagerClassName) with its secret. */
    fun registerProviders(config: ConfigParmsInfo) = Provider.values().forEach { p ->
        (factory?.create(p) ?: runCatching { Class.forName(p.authManagerClassName).newInstance() as OneKeyLoginAuthService }.getOrNull())
            ?.let { authManagers += it; params[it] = p.providerId to p.getSecret(config) }
    }

    fun vendor(): Vendor? {
        return currentManager?.vendor()
    }

    // 一键登录方式
    val loginType: LoginType
        get() = LoginType.TYPE_MOBILE_LOGIN

    /*********************************
     *       OneKeyLogin Related     *
     ********************************/
    /**
     * 本地认证SDK初始化
     */
    suspend fun init(context: Context) {
        LLog.d(TAG, "init: ")
        if(authManagers.isEmpty()) {
            return
        }

        // Skips initialisation when currentManager already reports itself available.
        if(isAvailable()) {
            return
        }

        // Follows registration order, which is Provider declaration order, CHUANG_LAN (1) before
        // ALI_YUN (2), when each provider produced a service.
        for (authManager in authManagers) {
            val providerParams = params[authManager]
            // registerProviders stored each manager's secret in params.
            val secret = providerParams?.second ?: ""
            try {
                // If this call throws, the catch below moves on to the next service; otherwise
                // break ends the loop after the first success.
                suspendCall<Unit> {
                    authManager.initServiceCall(context, secret, this@MnoLoginManager).enqueue(this)
                }
                break
            } catch (e: Exception) {
                // 尝试下一个 Vendor
                e.printStackTrace()
            }
        }
    }

    fun initAsync(context: Context) {
        // Runs init on GlobalScope, so the coroutine is tied to no caller lifecycle and this
        // function returns before initialisation finishes.
        GlobalScope.launch {
            init(context)
        }
    }

    /**
     * 本地认证服务是否可用
     */
    fun isAvailable(): Boolean {
        return currentManager?.isAvailable() ?: false
    }

    /**
     * 本地认证SDK加速拉起本地认证【带超时时间】
     */
    fun accelerate(timeout: Int) {
        // Does nothing while currentManager is null.
        currentManager?.accelerate(timeout)
    }

    /**
     * 本地认证SDK加速拉起本地认证【默认超时时间 4】
     */
    fun accelerate() {
        accelerate(4)
    }

    /**
     * 创建对应的本地认证策略
     */
    fun createLoginStrategy(activity: Activity, listener:BaseLoginStrategy.PreLoginListener): BaseLoginStrategy? {
        // The else branch returns null from the whole function, so the code below runs only for an
        // available service.
        val loginStrategy = if (isAvailable()) {
            MnoLoginStrategy(activity, loginType, listener = listener)
        } else {
            return null
        }
        // service_provider is the provider id that registerProviders stored for currentManager.
        loginStrategy.setLoginInfo(mutableMapOf(Pair("service_provider", params[currentManager]?.first.toString())))
        loginStrategy.setAuthManager(currentManager)
        return loginStrategy
    }


    fun preAuth(activity: Activity, callback: ResultCallback<AuthorizationParams, Unit>) {
        val loginStrategy = createLoginStrategy(activity, preAuthListener(callback))
        if (loginStrategy == null) {
            // Reached whenever no strategy could be built, for example when no service has become
            // available, with Unit as the data.
            callback.onComplete(CallResult.Error(errCode = 10027001, msg = "mno loginStrategy is null", data = Unit))
            return
        }
        // Starts the strategy's re-auth action with 0 and null; the result reaches callback
        // through the listener passed to createLoginStrategy.
        loginStrategy.startActionReAuth(0, null)
    }

}
