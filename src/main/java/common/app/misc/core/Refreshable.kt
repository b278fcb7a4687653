/*
 * Gives core.app.module.common.SelectionListener the name Refreshable in this package.
 */
package common.app.misc.core

typealias Refreshable = core.app.module.common.SelectionListener
