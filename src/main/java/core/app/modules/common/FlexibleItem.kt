/*
 * Makes the generic FlexibleItem of core.app.module.common usable in this package, with its type
 * parameter.
 */
package core.app.modules.common

typealias FlexibleItem<VH> = core.app.module.common.FlexibleItem<VH>
