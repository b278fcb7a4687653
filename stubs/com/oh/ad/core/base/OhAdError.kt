// Stand-in for the maker's ad SDK error (not rebuilt).
package com.oh.ad.core.base

class OhAdError
