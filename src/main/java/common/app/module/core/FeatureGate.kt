/*
 * isEnabled is always false, so any path behind this switch never runs.
 */
package common.app.module.core

/** A switch of the remote config; there is no remote config here, so it stays off. */
object FeatureGate {
    fun isEnabled(): Boolean = false
}
