/*
 * A function object that, when invoked, reports a click on the wrapped express ad.
 */
package com.oh.ad.xmsadapter.xmsbanner

import com.app.module.common.XmilesExpressAd

class PerformAdClickedProxy(private val xmilesExpressAd: XmilesExpressAd) : () -> Unit {
    override fun invoke() {
        XmilesExpressAd.notifyAdClicked(xmilesExpressAd)
    }

}
