package callbacks

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.logging.AppLogger
import com.calvivan.xopoz.MainActivity

/**
 * Logs the lifecycle of the fragments of MainActivity's own fragment manager (the nav host and
 * the drawer screens), for tracing navigation. kind is the minifier's selector of the merged
 * callback class (22: MainActivity's).
 */
class FragmentLifecycleObserver(val kind: Int, val activity: MainActivity) : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) = log("attached", f)
    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) = log("resumed", f)
    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) = log("paused", f)
    override fun onFragmentDetached(fm: FragmentManager, f: Fragment) = log("detached", f)

    private fun log(event: String, f: Fragment) =
        AppLogger.debug("[NAV-TROUBLESHOOTING] fragment $event: ${f.javaClass.simpleName}(visible=${f.isVisible},added=${f.isAdded})")
}
