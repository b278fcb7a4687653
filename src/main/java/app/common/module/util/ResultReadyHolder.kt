/*
 * A single read-write flag that is true once the scan result can show.
 */
package app.common.module.util

/** A scan screen whose result is ready to be shown. */
interface ResultReadyHolder {
    var resultReady: Boolean
}
