/*
 * Gives this package the core generic FlexibleItem, keeping its view-holder type parameter.
 */
package core.app.misc.common

typealias FlexibleItem<VH> = common.app.module.core.FlexibleItem<VH>
