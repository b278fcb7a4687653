/*
 * When invoked, reports a failed show as a failure with code 12006. The message is taken from the
 * error, or is empty text when the error or its message is null.
 */
package com.oh.ad.xmsadapter.xmsbanner

import com.app.module.common.XmilesExpressAd
import com.oh.ad.core.base.OhAdError
import com.xmiles.sceneadsdk.adcore.core.bean.ErrorInfo

class PerformAdShowFailedProxy(private val xmilesExpressAd: XmilesExpressAd, private val error: ErrorInfo?) : () -> Unit {
    override fun invoke() {
        XmilesExpressAd.notifyAdFailed(xmilesExpressAd, OhAdError.create(12006, error?.message ?: ""))
    }

}
