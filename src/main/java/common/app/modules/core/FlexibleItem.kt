/*
 * FlexibleItem<VH> here is module.core's FlexibleItem with the same holder type.
 */
package common.app.modules.core

typealias FlexibleItem<VH> = common.app.module.core.FlexibleItem<VH>
