package common.app.module.core

/** Told when an item's selection changes. */
interface ChangeListener {
    fun onChanged()
}
