/*
 * Does a reverse lookup through InetAddress, which may block on the network. When there is no
 * name, getHostName returns the address text, which maps to "".
 */
package core.app.module.common

import java.net.InetAddress

/** The host name a device on the local network answers to; "" when it has none. */
class VendorLookup(private val ip: String) {
    fun lookup(): String = InetAddress.getByName(ip).hostName.takeIf { it != ip } ?: ""
}
