/*
 * Shared mutable fields with no locking. Readers see the last values set, which start at zero and
 * false.
 */
package core.app.module.common

/** What the toggle bar shows: the memory level (a boost's level until [expireTime]), the CPU state, the flags. */
object ToggleState {
    var level = 0
    var expireTime = 0L
    var cpuSelected = false
    var disabled = false
    var secondaryFlag = false
    var tertiaryFlag = false
}
