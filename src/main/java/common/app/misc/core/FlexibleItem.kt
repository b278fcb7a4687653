package common.app.misc.core

typealias FlexibleItem = common.app.module.core.FlexibleItem<androidx.recyclerview.widget.RecyclerView.ViewHolder>
