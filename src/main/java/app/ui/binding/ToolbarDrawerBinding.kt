package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.calvivan.xopoz.R

/**
 * View binding of layout activity_main, written by hand (no build step generates bindings).
 * Portrait has the toolbar, the drawer's menu grid in menuScrollView and a BottomNavigationView as
 * navView; landscape (layout-land) has neither toolbar nor menu and a NavigationRailView as navView.
 * The menu's scroll view is also read as drawerScrollView and navScrollView. The Kotlin code calls
 * this class databinding.ActivityMainBinding.
 */
class ToolbarDrawerBinding(
    @JvmField val root: DrawerLayout,
    @JvmField val drawerLayout: DrawerLayout,
    @JvmField val drawerContentContainer: FrameLayout,
    @JvmField val toolbar: Toolbar?,
    @JvmField val menuScrollView: ScrollView?,
    @JvmField val navView: View,
) {
    @JvmField val drawerScrollView: ScrollView? = menuScrollView
    @JvmField val navScrollView: ScrollView? = menuScrollView

    fun getRoot(): View = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ToolbarDrawerBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ToolbarDrawerBinding {
            val root = inflater.inflate(R.layout.activity_main, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): ToolbarDrawerBinding {
            val drawer = rootView as DrawerLayout
            return ToolbarDrawerBinding(
                drawer,
                drawer,
                rootView.findViewById(R.id.drawer_container),
                rootView.findViewById(R.id.toolbar),
                rootView.findViewById(R.id.menuScrollView),
                rootView.findViewById(R.id.navView),
            )
        }
    }
}
