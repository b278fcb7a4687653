// Stand-in for the maker's ad SDK express ad (not rebuilt): never created, since no ad is ever loaded.
package com.oh.ad.core.base

class OhExpressAd
