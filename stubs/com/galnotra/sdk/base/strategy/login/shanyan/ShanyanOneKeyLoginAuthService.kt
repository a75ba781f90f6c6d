/* STAND-IN: our service over ChuangLan's Shanyan one-key sign-in SDK (see OneKeyAuthStandIn). */
package com.galnotra.sdk.base.strategy.login.shanyan

import com.galnotra.sdk.account.interfaces.account.Vendor
import com.galnotra.sdk.base.strategy.login.OneKeyAuthStandIn

class ShanyanOneKeyLoginAuthService : OneKeyAuthStandIn(Vendor.CHUANG_LAN)
