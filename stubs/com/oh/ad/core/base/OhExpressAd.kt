// Stand-in for the maker's ad SDK core (not rebuilt): an express ad and the vendor placement it came from.
// No ad is ever loaded, so none is ever made.
package com.oh.ad.core.base

class OhExpressAd(val vendorConfig: VendorConfig) {
    class VendorConfig(val placementId: String)
}
