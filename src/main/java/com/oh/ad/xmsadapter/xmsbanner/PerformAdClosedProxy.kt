/*
 * When invoked, reports the wrapped ad closed and then destroys its underlying ad, in that order.
 */
package com.oh.ad.xmsadapter.xmsbanner

import com.app.module.common.XmilesExpressAd

class PerformAdClosedProxy(private val xmilesExpressAd: XmilesExpressAd) : () -> Unit {

    override fun invoke() {
        XmilesExpressAd.notifyAdClosed(xmilesExpressAd)
        xmilesExpressAd.ad.destroy()
    }

}
