/*
 * Holds the Points tab's views so the fragment looks each one up only once. inflate builds the
 * layout unattached, finds every child by id and passes them in order to the constructor.
 */
package com.calvivan.xopoz.ui.points

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calvivan.xopoz.R

/** View binding of the Points tab (res/layout/fragment_points.xml). */
class FragmentPointsBinding(
    val root: LinearLayout,
    val tabPrivate: Button,
    val tabShared: Button,
    val addFolder: Button,
    val addTeamGroup: Button,
    val importButton: Button,
    val exportButton: Button,
    val emptyState: TextView,
    val privateRefresh: SwipeRefreshLayout,
    val privateContainer: LinearLayout,
    val sharedRefresh: SwipeRefreshLayout,
    val sharedContainer: LinearLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): FragmentPointsBinding {
            // attachToRoot is false, so the root is returned to the caller, which places it in
            // parent. The cast throws if the layout's root is not a LinearLayout.
            val root = inflater.inflate(R.layout.fragment_points, parent, false) as LinearLayout
            // Arguments are positional and must follow the constructor's order. Note that
            // privateRefresh gets swipe_refresh_layout_private and sharedRefresh gets the plain
            // swipe_refresh_layout. A missing id throws here, not at first use.
            return FragmentPointsBinding(
                root,
                root.findViewById(R.id.tabPrivate),
                root.findViewById(R.id.tabShared),
                root.findViewById(R.id.btnAddFolder),
                root.findViewById(R.id.btnAddTeamGroup),
                root.findViewById(R.id.btnImportPoints),
                root.findViewById(R.id.btnExportPoints),
                root.findViewById(R.id.tvPointsEmpty),
                root.findViewById(R.id.swipe_refresh_layout_private),
                root.findViewById(R.id.privatePointsContainer),
                root.findViewById(R.id.swipe_refresh_layout),
                root.findViewById(R.id.sharedPointsContainer)
            )
        }
    }
}
