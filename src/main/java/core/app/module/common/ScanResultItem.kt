package core.app.module.common

/** A device on the local network, read from the ARP table. */
data class ScanResultItem(val ip: String, val mac: String, val vendor: String, val hostName: String)
