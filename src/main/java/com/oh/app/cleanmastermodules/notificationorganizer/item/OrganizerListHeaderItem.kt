/*
 * Nests a FlexibleViewHolder subclass whose protected constructor passes null, null and false to
 * its base.
 */
package com.oh.app.cleanmastermodules.notificationorganizer.item

import eu.davidea.viewholders.FlexibleViewHolder

class OrganizerListHeaderItem {
    class HeaderViewHolder protected constructor() : FlexibleViewHolder(null,null,false)
}
