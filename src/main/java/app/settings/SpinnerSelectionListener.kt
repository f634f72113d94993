package app.settings

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.logging.AppLogger
import com.calvivan.xopoz.model.MapServer
import com.calvivan.xopoz.ui.settings.SettingsFragment

/**
 * The settings tab's map spinners. Kind 0 lists the servers: a pick stores the server and resets
 * the stored style to the server's first one (as the drawer's spinner does), then refills the
 * style spinner and the server line. Kind 1 lists the selected server's styles: a pick stores the
 * style. Either way the map is told (MAP_STYLE_CHANGED). initialIndex is the position the spinner
 * was set to, which is not a pick.
 */
class SpinnerSelectionListener(
    private val items: List<*>,
    private val fragment: SettingsFragment,
    initialIndex: Int,
    private val kind: Int
) : AdapterView.OnItemSelectedListener {
    private var selectedIndex = initialIndex

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position == selectedIndex || position !in items.indices) {
            return
        }
        selectedIndex = position
        val settings = fragment.settingsStorage
        if (kind == 0) {
            val server = items[position] as MapServer
            AppLogger.logger.debug("[USR-CLK] settings map server ${server.id}")
            settings.setSelectedMapServerId(server.id)
            settings.setSelectedMapStyle(server.availableStyles.firstOrNull() ?: "default")
            fragment.populateStyleSpinner()
            fragment.updateServerInfo()
        } else {
            val style = items[position] as String
            AppLogger.logger.debug("[USR-CLK] settings map style $style")
            settings.setSelectedMapStyle(style)
        }
        LocalBroadcastManager.getInstance(fragment.requireContext())
            .sendBroadcast(Intent("com.calvivan.xopoz.MAP_STYLE_CHANGED"))
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
