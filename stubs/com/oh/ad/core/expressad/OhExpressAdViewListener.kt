// Stand-in for the maker's express ad listener: no ad loads, so nothing is ever heard.
package com.oh.ad.core.expressad

interface OhExpressAdViewListener
