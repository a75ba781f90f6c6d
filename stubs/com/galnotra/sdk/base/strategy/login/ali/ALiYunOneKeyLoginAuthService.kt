/* STAND-IN: our service over Aliyun's number-auth one-key sign-in SDK (see OneKeyAuthStandIn). */
package com.galnotra.sdk.base.strategy.login.ali

import com.galnotra.sdk.account.interfaces.account.Vendor
import com.galnotra.sdk.base.strategy.login.OneKeyAuthStandIn

class ALiYunOneKeyLoginAuthService : OneKeyAuthStandIn(Vendor.ALI_YUN)
