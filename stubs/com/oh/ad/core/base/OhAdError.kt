// Stand-in for the maker's ad SDK core (not rebuilt): the error an ad call reports.
package com.oh.ad.core.base

class OhAdError(val code: Int, val message: String)
