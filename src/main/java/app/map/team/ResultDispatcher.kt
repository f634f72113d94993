package app.map.team

import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.lifecycle.lifecycleScope
import com.calvivan.xopoz.ui.map.MapFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The callback of the map's new-collection dialog (MapFragment.showCreateCollectionDialog) for the
 * POI dialog's private tab: refills its group spinner with the private collections and selects
 * the new one. [kind] is the index of the minifier's merged callback group; this is its only case.
 */
class ResultDispatcher(private val fragment: MapFragment, private val kind: Int, private val spinner: Spinner) : (String) -> Unit {
    override fun invoke(name: String) {
        fragment.lifecycleScope.launch {
            val names = withContext(Dispatchers.IO) { fragment.loadAllGroups() }
                .filter { it.isPrivate }.map { if (it.name == "_Main") "Main" else it.name }
            spinner.adapter = ArrayAdapter(fragment.requireContext(), android.R.layout.simple_spinner_item, names).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            if (name in names) spinner.setSelection(names.indexOf(name))
        }
    }
}
