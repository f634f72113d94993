package app.core

import android.content.Context
import app.auth.SortingComparator
import app.logging.AppLogger
import com.calvivan.xopoz.model.MenuItem
import com.calvivan.xopoz.model.MenuItemType
import org.json.JSONArray

/**
 * The cells of the drawer's menu grid, read from the asset drawer_menu.json (id, title, icon
 * drawable name, order, enabled, type ACTION/SWITCH/SPINNER, optional textSize) and sorted by
 * order. An unreadable asset gives no cells.
 */
object DrawerMenuLoader {
    @JvmStatic
    fun load(context: Context): List<MenuItem> = try {
        val json = context.assets.open("drawer_menu.json").bufferedReader().use { it.readText() }
        val array = JSONArray(json)
        (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            MenuItem(
                o.getString("id"),
                o.getString("title"),
                o.optString("iconName", ""),
                o.getInt("order"),
                o.optBoolean("enabled", true),
                MenuItemType.valueOf(o.getString("type")),
                o.optDouble("textSize", 14.0).toFloat(),
            )
        }.sortedWith(SortingComparator(24))
    } catch (e: Exception) {
        AppLogger.error("Failed to load the drawer menu items", e)
        emptyList()
    }
}
