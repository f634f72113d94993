package common

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calvivan.xopoz.ui.support.SupportFragment
import com.calvivan.xopoz.ui.support.TicketListFragment

/**
 * Callbacks of the support screens; [kind] picks what [fragment] is: 4 the screenshot picker of
 * SupportFragment (a picked image joins the screenshots), 5 the pull-to-refresh of
 * TicketListFragment (page 1 again).
 */
class FragmentListener(private val kind: Int, private val fragment: Any) :
    ActivityResultCallback<Uri?>, SwipeRefreshLayout.OnRefreshListener {

    override fun onActivityResult(result: Uri?) {
        val support = fragment as SupportFragment
        // Cancelling the picker gives null and changes nothing.
        if (kind == 4 && result != null && result !in support.screenshotUris) {
            support.screenshotUris.add(result)
            support.refreshThumbnails()
        }
    }

    override fun onRefresh() {
        if (kind == 5) (fragment as TicketListFragment).loadTickets(1, true)
    }
}
