/*
 * ReleasableItem with its type argument left open as a star projection.
 */
package common.app.module.core

typealias ReleasableItem = core.app.module.common.ReleasableItem<*>
