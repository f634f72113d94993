/*
 * Plain, non-serializable menu entry data: title, icon name, sort order, enabled flag, type, and a
 * text size defaulting to 14.
 */
package com.calvivan.xopoz.model

data class MenuItem(
    val id: String,
    val title: String,
    val iconName: String,
    val order: Int,
    val enabled: Boolean,
    val type: MenuItemType,
    val textSize: Float = 14f
)
