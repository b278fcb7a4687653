/*
 * A function object that, when invoked, reports the wrapped ad as shown.
 */
package com.oh.ad.xmsadapter.xmsbanner

import com.app.module.common.XmilesExpressAd

class PerformAdShowedProxy(private val xmilesExpressAd: XmilesExpressAd) : () -> Unit {
    override fun invoke() {
        XmilesExpressAd.notifyAdShowed(xmilesExpressAd)
    }

}
