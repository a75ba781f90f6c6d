package com.galnotra.sdk.payment.tpp

/** The payment module's entry: it holds the one AgreementPay that callers use. */
object TppServiceFactory {
    internal val agreementPayImpl = AgreementPayImpl()

    @JvmStatic
    fun getAgreementPay(): AgreementPay = agreementPayImpl
}
