/*
 * When invoked, reports the wrapped ad failed with code 12006 and the message, or empty text when
 * the message is null.
 */
package com.oh.ad.xmsadapter.xmsbanner

import com.app.module.common.XmilesExpressAd
import com.oh.ad.core.base.OhAdError

class PerformAdFailedProxy(private val xmilesExpressAd: XmilesExpressAd, private val message: String?) : () -> Unit {

    override fun invoke() {
        XmilesExpressAd.notifyAdFailed(xmilesExpressAd, OhAdError.create(12006, message ?: ""))
    }

}
